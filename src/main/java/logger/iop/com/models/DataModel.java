/*
 * Holds one list entry made of a header title, a Screenshot and a flag saying whether the entry is
 * a header; it stores these values and checks none of them.
 */
package logger.iop.com.models;

public class DataModel {

    private String headerTitle;
    private boolean isHeader;
    private Screenshot screenshot;

    /**
     * Leaves both references null and isHeader false until the setters run.
     */
    public DataModel() {
    }

    /**
     * Arguments come in the order title, screenshot, flag, which differs from the field order.
     */
    public DataModel(String headerTitle, Screenshot screenshot, boolean isHeader    ) {
        this.headerTitle = headerTitle;
        this.isHeader = isHeader;
        this.screenshot = screenshot;
    }

    public String getHeaderTitle() {
        return headerTitle;
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setHeader(boolean header) {
        isHeader = header;
    }

    public Screenshot getScreenshot() {
        return screenshot;
    }

    public void setScreenshot(Screenshot screenshot) {
        this.screenshot = screenshot;
    }

    @Override
    public String toString() {
        return "DataModel{" +
                "headerTitle='" + headerTitle + '\'' +
                ", isHeader=" + isHeader +
                ", screenshot=" + screenshot +
                '}';
    }
}
