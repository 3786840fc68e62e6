package app.location;

import java.util.Comparator;

/**
 * One scored entry with a label, rank and category.
 */
public class ReportEntry {
    private Float score;
    private String label;
    private int rank;
    private String category;

    public static class ReportEntryComparator implements Comparator<ReportEntry> {
        public ReportEntryComparator() {
        }

        @Override
        public int compare(ReportEntry entry0, ReportEntry entry1) {
            // When both entries and both scores are non-null, entries sort ascending by score.
            // Otherwise null entries, then entries without a score, sort last; two of a kind are
            // equal, so a list without scores keeps its order.
            if (entry0 == null || entry1 == null) return entry0 == entry1 ? 0 : (entry0 == null ? 1 : -1);
            Float score0 = ReportEntry.scoreOf(entry0);
            Float score1 = ReportEntry.scoreOf(entry1);
            return score0 != null && score1 != null ? score0.compareTo(score1) : (score0 == score1 ? 0 : (score0 == null ? 1 : -1));
        }
    }

    /**
     * Reads the raw field, which may be null, unlike getScore.
     */
    static Float scoreOf(ReportEntry re) {
        return re.score;
    }

    public ReportEntry() {
    }

    public static ReportEntryComparator createComparator() {
        return new ReportEntryComparator();
    }

    /**
     * A null score becomes 0.0 and is stored. After this call, scoreOf no longer sees null.
     */
    public Float getScore() {
        if (this.score == null) {
            this.score = 0.0f;
        }
        return this.score;
    }

    public String getLabel() {
        return this.label;
    }

    public int getRank() {
        return this.rank;
    }

    public String getCategory() {
        return this.category;
    }

    public void setScore(Float score) {
        this.score = score;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
