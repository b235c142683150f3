/*
 * hasNext is false for a null link; otherwise it looks for the text rel="next" anywhere in the
 * link.
 */
package unnamed;

/**
 * One page of results, and the link to the next where the service gave one.
 */
public final class ApiPage {
  public final ApiRequest request;
  public final Object[] items;
  public final String link;

  public ApiPage(ApiRequest request, Object[] items, String link) {
    this.request = request;
    this.items = items;
    this.link = link;
  }

  public boolean hasNext() {
    return link != null && link.contains("rel=\"next\"");
  }
}
