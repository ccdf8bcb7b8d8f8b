// Stand-in for the servers the app calls: the quote summary, symbol autocomplete and search, chart,
// news feed and country lookup services, and the AWS Lambda functions PurchaseVerificationGp and
// ProcessFeedbackAndroid. One local HTTP server answers them from market.json beside this file.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The local server. start() runs it on a free loopback port and sets the system property
 * quickstocks.server to its address, which points every request of the app at it; main runs it alone.
 */
public class LocalServer {
    private static final Pattern SPAN = Pattern.compile("(\\d+)(m|h|d|wk|mo|y)");

    // Nulls are written: the quote parser needs the longName key even when it is null.
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final JsonObject data;
    private final HttpServer server;
    private final List<String> feedback = Collections.synchronizedList(new ArrayList<>());

    private LocalServer(int port) throws IOException {
        try (Reader reader = new InputStreamReader(LocalServer.class.getResourceAsStream("market.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts on a free port and points the app at it.
     */
    public static LocalServer start() throws IOException {
        return start(0);
    }

    public static LocalServer start(int port) throws IOException {
        LocalServer localServer = new LocalServer(port);
        System.setProperty("quickstocks.server", localServer.url());
        return localServer;
    }

    public static void main(String[] args) throws IOException {
        System.out.println("quickstocks.server=" + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * The setting keeps pointing here, so a request the app still makes after the stop fails on
     * this machine instead of reaching the host its code names.
     */
    public void stop() {
        server.stop(0);
    }

    /**
     * The feedback requests received so far, as their JSON text.
     */
    public List<String> feedback() {
        return feedback;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        long now = System.currentTimeMillis() / 1000;
        JsonObject answer = new JsonObject();
        int status = 200;
        if (path.startsWith("/v10/finance/quoteSummary/")) {
            JsonObject quote = symbol(path.substring(26));
            status = quote == null ? 404 : 200;
            answer.add("quoteSummary", quote == null ? error("Quote not found for ticker symbol: " + path.substring(26))
                    : result(quoteSummary(quote, query.getOrDefault("modules", "price,summaryDetail,defaultKeyStatistics"), now)));
        } else if (path.equals("/v7/finance/autocomplete") || path.equals("/v1/finance/search")) {
            answer = search(path.startsWith("/v7"), query.getOrDefault(path.startsWith("/v7") ? "query" : "q", ""));
        } else if (path.startsWith("/v8/finance/chart/")) {
            JsonObject quote = symbol(path.substring(18));
            JsonObject chart = quote == null ? null : chart(quote, query.getOrDefault("range", "1mo"), query.getOrDefault("interval", "1d"), now);
            status = chart == null ? 404 : 200;
            answer.add("chart", chart == null ? error("No data found, symbol may be delisted") : result(chart));
        } else if (path.equals("/dp/v2/newsfeed")) {
            answer = news(symbol(query.getOrDefault("category", "")), now);
        } else if (path.equals("/country")) {
            // A real lookup answers according to the caller; this one gives every caller the same
            // country, read from the data's country field, followed by a newline.
            send(exchange, 200, "text/plain", data.get("country").getAsString() + "\n");
            return;
        } else if (path.equals("/lambda/PurchaseVerificationGp")) {
            // Every purchase is reported unverified.
            JsonArray verified = new JsonArray();
            for (JsonElement ignored : JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("purchaseVerificationInputs"))
                verified.add(false);
            answer.add("verifiedArray", verified);
        } else if (path.equals("/lambda/ProcessFeedbackAndroid")) {
            // Nothing here acts on the feedback as the real function would. Each body is kept in
            // memory for feedback() and appended to the file named by quickstocks.feedback, or
            // else to one in the temporary folder. That file is never cleared, so it grows across
            // runs.
            feedback.add(body);
            File file = new File(System.getProperty("quickstocks.feedback", System.getProperty("java.io.tmpdir") + "/quickstocks-feedback.log"));
            Files.write(file.toPath(), (body + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            answer.addProperty("resultCode", 0);
        } else {
            status = 404;
            answer.addProperty("message", "Not found: " + path);
        }
        send(exchange, status, "application/json", gson.toJson(answer));
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0)
                query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
        }
        return query;
    }

    private JsonObject symbol(String symbol) {
        for (JsonElement quote : data.getAsJsonArray("symbols"))
            if (quote.getAsJsonObject().get("symbol").getAsString().equals(symbol))
                return quote.getAsJsonObject();
        return null;
    }

    private static JsonObject result(JsonObject result) {
        JsonObject answer = new JsonObject();
        JsonArray results = new JsonArray();
        results.add(result);
        answer.add("result", results);
        answer.add("error", null);
        return answer;
    }

    private static JsonObject error(String description) {
        JsonObject error = new JsonObject();
        error.addProperty("code", "Not Found");
        error.addProperty("description", description);
        JsonObject answer = new JsonObject();
        answer.add("result", null);
        answer.add("error", error);
        return answer;
    }

    /**
     * Adds {"raw": value} under name when the data has the value.
     */
    private static void raw(JsonObject target, String name, JsonElement value) {
        if (value == null || value.isJsonNull())
            return;
        // The real quote summary gives each number as an object with a formatted fmt string beside
        // raw; this stub writes raw alone, so code that reads fmt finds nothing.
        JsonObject raw = new JsonObject();
        raw.add("raw", value);
        target.add(name, raw);
    }

    private static JsonObject quoteSummary(JsonObject quote, String modules, long now) {
        double price = quote.get("price").getAsDouble(), previousClose = quote.get("previousClose").getAsDouble();
        JsonObject result = new JsonObject();
        if (modules.contains("price")) {
            JsonObject priceModule = new JsonObject();
            priceModule.add("longName", quote.get("longName"));
            priceModule.add("shortName", quote.get("shortName"));
            if (quote.has("currency"))
                priceModule.add("currency", quote.get("currency"));
            raw(priceModule, "regularMarketPrice", quote.get("price"));
            raw(priceModule, "regularMarketChange", number(price - previousClose));
            raw(priceModule, "regularMarketChangePercent", number((price - previousClose) / previousClose));
            // The real quote carries the time of the last trade; here it is always the time of the
            // request, so a quote looks current even on a weekend or outside trading hours.
            priceModule.addProperty("regularMarketTime", now);
            raw(priceModule, "regularMarketPreviousClose", quote.get("previousClose"));
            raw(priceModule, "regularMarketDayLow", quote.get("dayLow"));
            raw(priceModule, "regularMarketDayHigh", quote.get("dayHigh"));
            raw(priceModule, "regularMarketVolume", quote.get("volume"));
            raw(priceModule, "averageDailyVolume3Month", quote.get("avgVolume"));
            result.add("price", priceModule);
        }
        if (modules.contains("summaryDetail")) {
            JsonObject summary = new JsonObject();
            raw(summary, "previousClose", quote.get("previousClose"));
            raw(summary, "fiftyTwoWeekLow", quote.get("low52"));
            raw(summary, "fiftyTwoWeekHigh", quote.get("high52"));
            raw(summary, "trailingPE", quote.get("pe"));
            raw(summary, "dividendRate", quote.get("dividendRate"));
            raw(summary, "dividendYield", quote.get("dividendYield"));
            result.add("summaryDetail", summary);
        }
        if (modules.contains("defaultKeyStatistics")) {
            JsonObject statistics = new JsonObject();
            raw(statistics, "trailingEps", quote.get("eps"));
            result.add("defaultKeyStatistics", statistics);
        }
        return result;
    }

    private static JsonElement number(double value) {
        return new JsonPrimitive(Math.round(value * 1e6) / 1e6);
    }

    /**
     * The symbols whose symbol or name holds the query, in the autocomplete or the search format.
     */
    private JsonObject search(boolean autocomplete, String text) {
        JsonArray matches = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("symbols")) {
            JsonObject quote = element.getAsJsonObject();
            String name = quote.get(quote.get("longName").isJsonNull() ? "shortName" : "longName").getAsString();
            if (!(quote.get("symbol").getAsString() + "\n" + name).toUpperCase().contains(text.trim().toUpperCase()))
                continue;
            JsonObject match = new JsonObject();
            match.add("symbol", quote.get("symbol"));
            String type = quote.get("quoteType").getAsString();
            if (autocomplete) {
                match.addProperty("name", name);
                match.add("exch", quote.get("exchange"));
                match.addProperty("type", type.equals("EQUITY") ? "S" : type.equals("INDEX") ? "I" : "C");
            } else {
                match.add("exchange", quote.get("exchange"));
                match.add("shortname", quote.get("shortName"));
                if (!quote.get("longName").isJsonNull())
                    match.add("longname", quote.get("longName"));
                match.addProperty("quoteType", type);
            }
            matches.add(match);
        }
        JsonObject answer = new JsonObject();
        if (autocomplete) {
            JsonObject resultSet = new JsonObject();
            resultSet.addProperty("Query", text);
            resultSet.add("Result", matches);
            answer.add("ResultSet", resultSet);
        } else {
            answer.add("quotes", matches);
        }
        return answer;
    }

    /**
     * A price series over the range's trading days at the interval, ending at the quote's price; a
     * one-day range starts at the previous close. The moves are seeded by symbol, range and
     * interval, so the same request gets the same series. Null for a range or interval not known.
     */
    private static JsonObject chart(JsonObject quote, String range, String interval, long now) {
        Matcher rangeSpan = SPAN.matcher(range), step = SPAN.matcher(interval);
        boolean maximum = range.equals("max");
        if (!maximum && !(rangeSpan.matches() && rangeSpan.group(2).matches("d|wk|mo|y")) || !step.matches())
            return null;
        ZoneId zone = ZoneId.of(quote.get("timezone").getAsString());
        String[] hours = quote.get("hours").getAsString().split("-");
        LocalTime open = LocalTime.parse(hours[0]), close = LocalTime.parse(hours[1]);
        boolean everyDay = quote.get("quoteType").getAsString().equals("CRYPTOCURRENCY");
        Instant nowInstant = Instant.ofEpochSecond(now);

        // Trading days whose session has begun, newest first, back to the range's start.
        LocalDate today = nowInstant.atZone(zone).toLocalDate();
        int count = maximum ? 0 : Integer.parseInt(rangeSpan.group(1));
        String unit = maximum ? "y" : rangeSpan.group(2);
        LocalDate first = maximum ? today.minusYears(20) : unit.equals("wk") ? today.minusWeeks(count)
                : unit.equals("mo") ? today.minusMonths(count) : unit.equals("y") ? today.minusYears(count) : LocalDate.MIN;
        List<LocalDate> days = new ArrayList<>();
        for (LocalDate day = today; !day.isBefore(first) && !(unit.equals("d") && days.size() == count); day = day.minusDays(1)) {
            boolean weekend = day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY;
            if ((everyDay || !weekend) && !day.atTime(open).atZone(zone).toInstant().isAfter(nowInstant))
                days.add(0, day);
        }

        // Timestamps: every step of each session for minute and hour steps, else the opening of
        // the first trading day of each day, week or month.
        String stepUnit = step.group(2);
        long stepSeconds = Long.parseLong(step.group(1)) * (stepUnit.equals("m") ? 60 : 3600);
        List<Long> times = new ArrayList<>();
        JsonArray periods = new JsonArray();
        LocalDate last = null;
        for (LocalDate day : days) {
            ZonedDateTime start = day.atTime(open).atZone(zone);
            ZonedDateTime end = (close.isAfter(open) ? day : day.plusDays(1)).atTime(close).atZone(zone);
            if (stepUnit.matches("m|h")) {
                for (long time = start.toEpochSecond(); time < end.toEpochSecond() && time <= now; time += stepSeconds)
                    times.add(time);
                JsonObject period = new JsonObject();
                period.addProperty("start", start.toEpochSecond());
                period.addProperty("end", end.toEpochSecond());
                period.addProperty("gmtoffset", start.getOffset().getTotalSeconds());
                JsonArray dayPeriods = new JsonArray();
                dayPeriods.add(period);
                periods.add(dayPeriods);
            } else {
                LocalDate key = stepUnit.equals("d") ? day : stepUnit.equals("wk") ? day.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)) : day.withDayOfMonth(1);
                if (!key.equals(last))
                    times.add(start.toEpochSecond());
                last = key;
            }
        }
        int size = times.size();
        if (size == 0)
            return null;

        // A random walk in log price, bent to run from the start price to the quote's price.
        double price = quote.get("price").getAsDouble();
        double years = Math.max(times.get(size - 1) - times.get(0), 60) / (365.25 * 86400);
        Random random = new Random(Objects.hash(quote.get("symbol").getAsString(), range, interval));
        double startPrice = range.equals("1d") ? quote.get("previousClose").getAsDouble() : price * Math.exp(random.nextGaussian() * 0.3 * Math.sqrt(years));
        double[] walk = new double[size];
        for (int i = 1; i < size; i++)
            walk[i] = walk[i - 1] + random.nextGaussian() * 0.3 * Math.sqrt(years / size);
        JsonArray timestamps = new JsonArray(), closes = new JsonArray();
        for (int i = 0; i < size; i++) {
            double t = size == 1 ? 1 : i / (size - 1.0);
            // The real service returns recorded prices; this series is made up, and only its ends
            // are pinned. At t = 0 the walk terms cancel, leaving startPrice. At t = 1 the walk's
            // own end is subtracted, leaving exp(log price): a quote at 150 ends at 150. For a
            // one-day range every point is clamped to dayLow..dayHigh, so the last close differs
            // from the price when the price lies outside that span.
            double value = Math.exp(Math.log(startPrice) + (Math.log(price) - Math.log(startPrice)) * t + walk[i] - t * walk[size - 1]);
            if (range.equals("1d"))
                value = Math.max(quote.get("dayLow").getAsDouble(), Math.min(quote.get("dayHigh").getAsDouble(), value));
            timestamps.add(times.get(i));
            closes.add(Math.round(value * 1e4) / 1e4);
        }

        JsonObject meta = new JsonObject();
        meta.add("symbol", quote.get("symbol"));
        meta.addProperty("exchangeTimezoneName", zone.getId());
        meta.add("regularMarketPrice", quote.get("price"));
        meta.addProperty("chartPreviousClose", Math.round(startPrice * 1e4) / 1e4);
        meta.addProperty("dataGranularity", interval);
        meta.addProperty("range", range);
        if (periods.size() > 0)
            meta.add("tradingPeriods", periods);
        JsonObject quoteIndicator = new JsonObject();
        quoteIndicator.add("close", closes);
        JsonArray quoteIndicators = new JsonArray();
        quoteIndicators.add(quoteIndicator);
        JsonObject indicators = new JsonObject();
        indicators.add("quote", quoteIndicators);
        JsonObject chart = new JsonObject();
        chart.add("meta", meta);
        chart.add("timestamp", timestamps);
        chart.add("indicators", indicators);
        return chart;
    }

    /**
     * The news items of the symbol, published the data's age in seconds before now; none for a
     * symbol without news or not known.
     */
    private static JsonObject news(JsonObject quote, long now) {
        JsonArray items = new JsonArray();
        if (quote != null && quote.has("news")) {
            for (JsonElement element : quote.getAsJsonArray("news")) {
                JsonObject item = element.getAsJsonObject().deepCopy();
                // Real feed items carry a fixed publication time; here it is the request time
                // minus the item's age in seconds, so an item seems equally recent on every run.
                // For example, an age of 3600 is always published an hour ago.
                item.addProperty("published_at", now - item.remove("age").getAsLong());
                items.add(item);
            }
        }
        JsonObject result = new JsonObject();
        result.add("result", items);
        JsonObject answer = new JsonObject();
        answer.add("items", result);
        return answer;
    }
}
