package paging;

/**
 * The row index one page slot of the detail pagers points at.
 */
public class PageIndex {
    private int index;

    public PageIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
