/*
 * Plain bean of three strings. Tab0Fragment shows unitName as a row and passes all three as string
 * extras book_id, unit_id and unit_name, while Tab2Fragment uses unitId as the test id.
 */
package model;

/** One unit of a book as the units reply lists it. */
public class UnitItem {
    private String bookId;
    private String unitId;
    private String unitName;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }
}
