package newsalternate;

import app.news.NewsRepository;

/**
 * News source 1. It reads the same news feed as NewsRepository.
 */
public class AlternateNewsSource extends NewsRepository {
}
