/*
 * Keeps a time-lapse dimension's three linked fields consistent: interval, number of points and
 * total duration. Each edit moves that field to the front of a recency list and recomputes the
 * least recently edited one from the other two, with a changing flag stopping the listeners from
 * recursing while they write. The number of points also drives the dimension's image count.
 */
package controller.configuration.mda;

import basicElement.displaySettings.TimeUnit;
import basicElement.mda.summary.AbstractTimeSummary;
import basicElement.project.CurrentProject;

import com.inscoper.utils.fx.i18n.I18N;

import java.util.LinkedList;
import java.util.List;

import javafx.beans.property.StringProperty;

import view.configuration.mda.TimeView;

public abstract class AbstractTimeCtrl<T extends AbstractTimeSummary> extends MdaPaneCtrl<T> {

	static final String DEFAULT_NAME = I18N.get(823);
	TimeView time;

	private boolean initialization = false;
	private LinkedList<TimeField> priority = new LinkedList<>();
	private boolean changing = false;

	public AbstractTimeCtrl(Class<T> clazz,TimeView time, List<MdaPaneCtrl<?>> allPaneCtrl, boolean orderable) {
		super(clazz, time, allPaneCtrl, orderable);
		this.time = time;
		// Starting order makes the first edit of number or interval recompute the total.
		priority.add(TimeField.INTERVAL);
		priority.add(TimeField.NUMBER);
		priority.add(TimeField.TOTAL);
		imageNbProperty().bind(time.nbPoints.valueProperty());
		addListener(time.nbPoints.valueProperty(),
				(obs, ov, nv) -> updateFields(TimeField.NUMBER));
		addListener(time.interval.totalDurationProperty(),
				(obs, ov, nv) -> updateFields(TimeField.INTERVAL));
		addListener(time.totalTime.totalDurationProperty(),
				(obs, ov, nv) -> updateFields(TimeField.TOTAL));
	}

	private void updateFields(TimeField field) {
		if(!initialization)
			CurrentProject.setModified(true);

		if(!changing) {
			changing = true;
			priority.remove(field);
			priority.addFirst(field);
			TimeField last = priority.getLast();

			int number = time.nbPoints.getValue();
			long totalDuration = time.totalTime.getTotalDuration();
			long interval = time.interval.getTotalDuration();

			switch(last) {
			case INTERVAL:
				// Integer division truncates, so a total of 1000 over 3 points gives an interval
				// of 333; zero points gives zero.
				time.interval.setTotalDuration(number == 0 ? 0 : totalDuration / number);
				break;
			case TOTAL:
				// Example: interval 500 times 10 points gives a total of 5000.
				time.totalTime.setTotalDuration(interval * number);
				break;
			case NUMBER:
				time.nbPoints.setValue((int) (interval == 0 ? 0 : totalDuration / interval));
				break;
			}	
			changing = false;
		}
	}

	public int getPointNumber() {
		return time.nbPoints.valueProperty().get();
	}

	public long getInterval() {
		return (long) TimeUnit.ms.toMicroSeconds(time.interval.totalDurationProperty().get());
	}

	@Override
	public String getDefaultName() {
		return DEFAULT_NAME;
	}

	enum TimeField {
		INTERVAL, TOTAL, NUMBER;
	}

	@Override
	protected void updateInfoPaneString(StringProperty infoPane) {
	}

	@Override
	protected void updateImpl(T summary) {
		// Suppresses the project-modified mark for the listener calls these setters may trigger;
		// burst mode is set after the flag is cleared.
		initialization = true;
		time.interval.setTotalDuration((long) TimeUnit.ms.toCurrentUnit(summary.getInterval()));
		time.nbPoints.setValue(summary.getImageNumber());
		initialization = false;
		time.burstMode.setSelected(summary.isBurstMode());
	}

	@Override
	public void checkDimension() {
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public void reset() {
		time.interval.setTotalDuration(0);
		time.nbPoints.setValue(0);
	}
}
