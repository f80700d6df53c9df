/*
 * Mutable holder for one query, the result strings it produced, and whether more results remain;
 * fields stay null or false until set.
 */
package br.usp.entreartes.model;

import java.util.List;

public class SearchResult {
    private String query;

    public String getQuery() {
        return this.query;
    }

    public List<String> getResults() {
        return this.results;
    }

    public boolean isHasMore(){
        return this.hasMore;
    }

    private List<String> results;
    private boolean hasMore;

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show through getResults.
     */
    public void setResults(List<String> results) {
        this.results = results;
    }
}
