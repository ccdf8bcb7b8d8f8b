package newsdefault;

import app.news.NewsRepository;

/**
 * News source 0, the default. It reads the same news feed as NewsRepository.
 */
public class DefaultNewsSource extends NewsRepository {
}
