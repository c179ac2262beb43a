/*
 * Keeps an observable list of channel rows that drives both the row box and the image count. Any
 * structural change to the list (add, remove, setAll, clear) re-renders the rows and recomputes
 * the count. The plus button appends an empty row, update rebuilds every row from a summary, and
 * reset empties the list.
 */
package controller.configuration.mda;

import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.summary.ChannelObjSummary;
import basicElement.mda.summary.ChannelSummary;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

import view.configuration.mda.ChannelObjView;
import view.configuration.mda.MdaPane;

/**
 * The channel pane: a list of channels, each taken by its cameras; one image per camera of each
 * channel.
 */
public class ChannelDimensionCtrl extends MdaPaneCtrl<ChannelSummary> {
	private final ObservableList<ChannelObjView> data = FXCollections.observableArrayList();

	public ChannelDimensionCtrl(MdaPane view, List<MdaPaneCtrl<?>> allPaneCtrl, boolean orderable) {
		super(ChannelSummary.class, view, allPaneCtrl, orderable);
		setName(getDefaultName());
		VBox rows = new VBox(5);
		// Runs only when the list itself changes, not when a row's cameras are edited. Until the
		// first change, the count keeps the base default of 1.
		data.addListener((ListChangeListener<ChannelObjView>) c -> {
			rows.getChildren().setAll(data);
			// For example, two channels with 2 and 1 cameras give 3 images, and an empty list
			// gives 0.
			imageNbProperty().set(data.stream().mapToInt(chan -> chan.getCamera().size()).sum());
		});
		Button add = new Button(null, new FontIcon(Ionicons.ION_PLUS));
		add.setOnAction(e -> addChannel());
		view.getRoot().getChildren().addAll(rows, new HBox(5, add, view.getValidateBtn()));
	}

	public ChannelObjView addChannel() {
		ChannelObjView channel = new ChannelObjView(this);
		data.add(channel);
		return channel;
	}

	public void remove(ChannelObjView channel) {
		data.remove(channel);
	}

	public boolean isActived() {
		return isUsed();
	}

	public ObservableList<ChannelObjView> getData() {
		return data;
	}

	@Override
	protected String getDefaultName() {
		return IndexType.channel.name();
	}

	@Override
	public ChannelSummary getSummary(boolean used, boolean saveProject) {
		// Rows are summarised in list order, and the channel dimension counts as used only when
		// both the caller and the pane use it.
		return new ChannelSummary(getName(), getOrder(), data.stream().map(ChannelObjView::getSummary).toList(), used && isUsed());
	}

	@Override
	protected void updateImpl(ChannelSummary summary) {
		// setAll swaps every row in one change, so the listener runs once.
		data.setAll(summary.getChannelList().stream().map(chan -> new ChannelObjView(this, chan)).toList());
	}

	@Override
	public void reset() {
		// Clearing fires the listener, so the image count drops to 0.
		data.clear();
	}
}
