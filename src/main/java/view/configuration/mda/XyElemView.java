/*
 * Holds one XY element as JavaFX properties the table can bind to: an active flag, a tag, a group
 * name and two indexes. The indexes are set by XYDimensionView.updateElemIndexes. Subclasses
 * supply the underlying data through getData and can be built from that data or copied from
 * another element view.
 */
package view.configuration.mda;

import basicElement.mda.summary.xyDimension.XYElemData;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public abstract class XyElemView<T extends XYElemData> {
    private BooleanProperty active = new SimpleBooleanProperty();
    private StringProperty groupName = new SimpleStringProperty();
    private IntegerProperty globalIdx = new SimpleIntegerProperty();
    private IntegerProperty groupSubIdx = new SimpleIntegerProperty();
    private StringProperty tag = new SimpleStringProperty();

    /**
     * Copies only the tag, group and active flag; both indexes stay 0 until the owning view
     * renumbers its list.
     */
    protected XyElemView(T elemView) {
        setTag(elemView.getTag());
        setGroupName(elemView.getGroupName());
        setActive(elemView.isActive());
    }

    /**
     * Copies groupSubIdx but not globalIdx, which stays 0 until the copy is renumbered in a list.
     */
    protected XyElemView(XyElemView<T> elemView) {
        setTag(elemView.getTag());
        setGroupName(elemView.getGroupName());
        setGroupSubIdx(elemView.getGroupSubIdx());
        setActive(elemView.isActive());
    }

    /**
     * Empty hook, so it does nothing unless a subclass overrides it.
     */
    public void clear() {

    }

    public StringProperty groupNameProperty() {
        return groupName;
    }

    public String getGroupName() {
        return groupName.get();
    }

    public void setGroupName(String groupName) {
        this.groupName.set(groupName);
    }

    public IntegerProperty groupSubIdxProperty() {
        return groupSubIdx;
    }

    public int getGroupSubIdx() {
        return groupSubIdx.get();
    }

    public void setGroupSubIdx(int groupSubIdx) {
        this.groupSubIdx.set(groupSubIdx);
    }

    public IntegerProperty globalIdxProperty() {
        return globalIdx;
    }

    public int getGlobalIdx() {
        return globalIdx.get();
    }

    public void setGlobalIdx(int globalIdx) {
        this.globalIdx.set(globalIdx);
    }

    public StringProperty tagProperty() {
        return tag;
    }

    public String getTag() {
        return tag.get();
    }

    public void setTag(String tag) {
        this.tag.set(tag);
    }

    public boolean isActive() {
        return active.get();
    }

    public void setActive(boolean active) {
        this.active.set(active);
    }

    public BooleanProperty activeProperty() {
        return active;
    }

    public abstract T getData();
}
