// Stand-in for the AWS Android SDK (aws-android-sdk-lambda): com.amazonaws.mobileconnectors.lambdainvoker.LambdaInvokerFactory.
package com.amazonaws.mobileconnectors.lambdainvoker;

import android.content.Context;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Regions;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Builds proxies of Lambda interfaces. Each @LambdaFunction call posts its argument as JSON to
 * {quickstocks.server}/lambda/{functionName} (the local server) and decodes the answer into the
 * method's return type. With no server set nothing is sent and the call fails as without network.
 */
public class LambdaInvokerFactory {
    private final Gson gson = new Gson();

    private LambdaInvokerFactory() {
    }

    public static Builder builder() {
        return new Builder();
    }

    @SuppressWarnings("unchecked")
    public <T> T build(Class<T> interfaceClass) {
        return (T) Proxy.newProxyInstance(interfaceClass.getClassLoader(), new Class<?>[]{interfaceClass},
                (proxy, method, args) -> method.getDeclaringClass() == Object.class ? method.invoke(this, args) : invoke(method, args));
    }

    private Object invoke(Method method, Object[] args) {
        LambdaFunction function = method.getAnnotation(LambdaFunction.class);
        if (function == null)
            throw new UnsupportedOperationException("No LambdaFunction annotation for method " + method.getName());
        if (args != null && args.length > 1)
            throw new UnsupportedOperationException("LambdaFunctions take either 0 or 1 arguments.");
        String name = function.functionName().isEmpty() ? method.getName() : function.functionName();
        // Where the SDK calls the AWS Lambda service with signed requests, this reads the address
        // of the local server from a system property.
        String server = System.getProperty("quickstocks.server");
        if (server == null)
            throw new AmazonClientException("Unable to execute HTTP request: no server for Lambda " + name);
        String body;
        int code;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server + "/lambda/" + name).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(gson.toJson(args == null ? null : args[0]).getBytes(StandardCharsets.UTF_8));
            }
            code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; )
                bytes.write(buffer, 0, n);
            body = bytes.toString("UTF-8");
            connection.disconnect();
        } catch (IOException e) {
            throw new AmazonClientException("Unable to execute HTTP request: " + e.getMessage(), e);
        }
        // A status of 300 or more stands in for the SDK's function-error result and becomes a
        // LambdaFunctionException carrying the response body.
        if (code >= 300)
            throw new LambdaFunctionException("Lambda " + name + " failed with HTTP " + code, body);
        return method.getReturnType() == void.class ? null : gson.fromJson(body, method.getGenericReturnType());
    }

    /**
     * Collects the context, region and credentials of the factory.
     */
    public static class Builder {
        private Context context;
        private Regions region;
        private AWSCredentialsProvider provider;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder region(Regions region) {
            this.region = region;
            return this;
        }

        public Builder credentialsProvider(AWSCredentialsProvider provider) {
            this.provider = provider;
            return this;
        }

        /**
         * Ignores context, region and credentials, which the SDK's factory uses to sign and route
         * its calls.
         */
        public LambdaInvokerFactory build() {
            return new LambdaInvokerFactory();
        }
    }
}
