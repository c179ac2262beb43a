/*
 * Builds and drives the TIRF calibration editor: a 200-pixel canvas on which four draggable
 * squares mark north, south, west and east points in a unit (0 to 1) space, with per-point nudge
 * joysticks and two XY joysticks for an offset and a gain. A Viewport (x, y, width, height in unit
 * space) converts between unit coordinates and canvas pixels. Every change goes through refresh,
 * which recentres the squares, copies the points into the working TirfCalibration and hands the
 * curve computation and drawing to a runner. setCtrl must precede startCalibration, and
 * startCalibration must precede any user action, because handlers call the controller and use the
 * working calibration.
 */
package basicElement.device.calibration.tirf;

import basicElement.cameraManager.Camera;
import basicElement.device.calibration.CalibrationManager;
import basicElement.device.calibration.CalibrationStaticParameters;
import basicElement.fxElement.ZoomableImageView;
import basicElement.fxElement.joystick.Joystick;
import basicElement.fxElement.joystick.XJoystickTirf;
import basicElement.fxElement.joystick.XYJoystickTirf;
import basicElement.fxElement.joystick.YJoystickTirf;
import basicElement.roi.PointDouble;

import com.inscoper.utils.fx.i18n.I18N;
import com.inscoper.utils.fx.widgets.YesNoCancelWindowCtrl;
import com.inscoper.utils.lang.Pair;
import com.inscoper.utils.number.parser.clamp.NumberClamp;

import controller.HeaderCtrl;
import controller.postAcquisition.Viewport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.css.PseudoClass;
import javafx.event.ActionEvent;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Text;

import main.application.MainWindow;

import utils.RunThreadOneByOne;
import utils.Utilities;
import utils.UtilitiesFX;
import utils.WrappedCollection;

import view.configuration.camera.CalibrationView;
import view.configuration.camera.CameraConfiguration;

/**
 * Supplies CalibrationView with the root node, the single camera and the controller, and keeps the
 * editing state that the controller reads back through getCurrentPoint and getCalibration.
 */
public class TirfCalibrationView extends CalibrationView<TirfCalibration> {


    /**
     * Toggled on a square by the selectedPoint listener, so the stylesheet can mark the selected
     * point.
     */
    private static final PseudoClass SELECTED_PSEUDO_CLASS = PseudoClass.getPseudoClass("selected");
    private TirfCalibrationCtrl ctrl;
    /**
     * The canvas size and the clip of canvasRoot both come from these two constants, while every
     * conversion reads canvas.getWidth() and getHeight().
     */
    private static final int CANVAS_WIDTH = 200;
    private static final int CANVAS_HEIGHT = 200;
    /**
     * Side of each square and diameter of the centre dot, in pixels; refresh subtracts SIZE / 2 so
     * that a square is centred on its point.
     */
    private static final double SIZE = 10;
    /**
     * Pairs are kept in creation order, north, south, west, east, so index 0 to 3 names a point;
     * the joystick handlers depend on that order through points.get(n).
     */
    private List<Pair<PointDouble, Rectangle>> points = new ArrayList<>();
    /**
     * Keyed by square, so a press on a square or joystick can light up the joystick that belongs
     * to the point.
     */
    private Map<Rectangle, Joystick> pointsToJoystick = new HashMap<>();
    /**
     * North and south go into lockedOnX, west and east into lockedOnY, and toRealCoordinates
     * copies the x (or y) from the partner in the same list. Dragging therefore slides north and
     * south vertically and west and east horizontally.
     */
    private List<PointDouble> lockedOnX = new ArrayList<>();
    private List<PointDouble> lockedOnY = new ArrayList<>();
    /**
     * Its listener moves the selected pseudo-class from the old square to the new one and tells
     * the controller.
     */
    private ObjectProperty<Pair<PointDouble, Rectangle>> selectedPoint = new SimpleObjectProperty<>();
    /**
     * Region of unit space shown on the canvas; setViewport keeps width and height at most 1 and x
     * and y within 0 to 1.
     */
    private Viewport viewport = new Viewport(0, 0, 1, 1);
    private Canvas canvas = new Canvas();
    private Pane root;
    private TirfCalibration currentCalibration;
    /**
     * A single instance is reused for every export and refilled with the four offset and gain
     * entries before it is handed to the manager.
     */
    private CalibrationStaticParameters localStaticParameters = new CalibrationStaticParameters();
    private ZoomableImageView iv = new ZoomableImageView();
    private Camera camera;
    private Pane canvasRoot;
    private VBox joystickLeft = new VBox();
    private VBox joystickRight = new VBox();
    private Text offsetValue = new Text();
    /**
     * Offset as a fraction of the field; the joysticks clamp it to -1..1, and updateOffset shows
     * it multiplied by 100 as a percentage.
     */
    private double offsetToBaseX = 0;
    private double offsetToBaseY = 0;
    private Text gainValue = new Text();
    /**
     * Gain is clamped to 0..1 by its joystick; the float literal 0.5f widens exactly to 0.5.
     */
    private double gainX = 0.5f;
    private double gainY = 0.5f;
    /**
     * Per-press increment: the gain moves by exactly this amount, while the offset moves by it
     * times the viewport size.
     */
    private double step = 0.01;
    /**
     * Zoom factors are reciprocals, so one scroll up followed by one scroll down restores the
     * viewport size: 2/3 × 3/2 = 1.
     */
    private static final double ZOOM_IN_FACTOR = 2.0 / 3;
    private static final double ZOOM_OUT_FACTOR = 3.0 / 2;


    /**
     * refresh passes the sampling of the curve and the canvas drawing to this runner instead of
     * running them inline.
     */
    private RunThreadOneByOne refresher = new RunThreadOneByOne();

    /**
     * Builds the whole layout once; points, squares and point joysticks are only created later by
     * startCalibration or reset.
     */
    public TirfCalibrationView(CalibrationManager<TirfCalibration> calibManager) {
        super(calibManager);


        canvasRoot = new Pane(canvas);
        // The clip keeps squares dragged past the border, and zoomed strokes, from drawing outside
        // the 200 × 200 area.
        canvasRoot.setClip(new Rectangle(0, 0, CANVAS_WIDTH, CANVAS_HEIGHT));
        canvasRoot.setMaxWidth(CANVAS_WIDTH);
        canvasRoot.setMaxHeight(CANVAS_HEIGHT);
        canvas.setWidth(CANVAS_WIDTH);
        canvas.setHeight(CANVAS_HEIGHT);
        root = new VBox();
        root.getStyleClass().add("tirfCalibration");
        // Either value can be null, for example when no point has been chosen yet, hence the
        // guards. The controller check lets a selection happen before setCtrl.
        selectedPoint.addListener((obs, ov, nv) -> {
            if (ov != null) {
                ov.getSecond().pseudoClassStateChanged(SELECTED_PSEUDO_CLASS, false);
            }
            if (nv != null) {
                nv.getSecond().pseudoClassStateChanged(SELECTED_PSEUDO_CLASS, true);
            }

            if (ctrl != null) {
                ctrl.currentPointChanged();
            }
        });

        HBox confirmCancelPane = new HBox();
        Button confirmBtn = new Button("Confirm");
        confirmBtn.getStyleClass().add("button-primary");
        confirmBtn.setOnAction((ActionEvent event) -> {
            confirmPoint();
        });


        Button cancelBtn = new Button("Cancel");
        cancelBtn.getStyleClass().add("button-secondary");
        cancelBtn.setOnAction((ActionEvent event) -> {
            ctrl.cancel();
        });

        confirmCancelPane.getChildren().addAll(confirmBtn, cancelBtn);
        confirmCancelPane.getStyleClass().add("confirmCancelPane");
        VBox.setVgrow(iv, Priority.ALWAYS);

        canvasRoot.setOnScroll(this::scroll);

        Pane snapLivePane = CameraConfiguration.createSnapLivePane(false);

        Button resetBtn = new Button("Reset");
        resetBtn.getStyleClass().add("button-secondary");
        resetBtn.setOnAction((ActionEvent event) -> {
            String message = "";
            // The prompt differs in expert mode, matching reset(), which restores offset, gain and
            // viewport only in expert mode.
            if (HeaderCtrl.isExpertMode())
                message = I18N.get(636);
            else
                message = I18N.get(635);
            // reset runs only from the confirming callback; the other two callbacks are passed as
            // null.
            YesNoCancelWindowCtrl.showAndWait(
                MainWindow.getStage(),
                message,
                () -> {
                    reset();
                },
                null, null);
        });
        HBox resetPane = new HBox();
        resetPane.getChildren().addAll(Utilities.generateHSpacer(), resetBtn);

        VBox offsetAndGainBox = new VBox();

        VBox offsetBox = new VBox(new Text("Offset"), offsetValue);
        VBox gainBox = new VBox(new Text("Gain"), gainValue);


        offsetBox.setAlignment(Pos.CENTER);
        gainBox.setAlignment(Pos.CENTER);
        offsetBox.getStyleClass().add("tirfCalibrationJoystickBox");
        gainBox.getStyleClass().add("tirfCalibrationJoystickBox");

        XYJoystickTirf offsetJoystick = new XYJoystickTirf(1, offsetBox);
        XYJoystickTirf gainJoystick = new XYJoystickTirf(1, gainBox);
        VBox offsetAndGain = new VBox(offsetJoystick, gainJoystick);

        offsetAndGain.setAlignment(Pos.CENTER);
        offsetJoystick.setAlignment(Pos.CENTER);
        gainJoystick.setAlignment(Pos.CENTER);
        HBox.setHgrow(offsetAndGain, Priority.ALWAYS);
        HBox.setHgrow(offsetJoystick, Priority.ALWAYS);
        HBox.setHgrow(gainJoystick, Priority.ALWAYS);
        initOffsetJoysticks(offsetJoystick);
        initGainJoysticks(gainJoystick);
        HeaderCtrl.bindExpertMode(offsetJoystick);
        HeaderCtrl.bindExpertMode(gainJoystick);
        offsetAndGainBox.getChildren().add(offsetAndGain);


        // Values saved by the manager replace the defaults for offset and gain; they reach the
        // screen and the working calibration at startCalibration.
        loadStaticParameters(calibManager.getStaticParameters());

        VBox confirmAndResetBox = new VBox();
        confirmAndResetBox.getChildren().addAll(
            resetPane,
            Utilities.generateVSpacer(),
            offsetAndGainBox,
            Utilities.generateVSpacer(),
            confirmCancelPane);

        HBox tirfCalibrationBox = new HBox(
            joystickLeft,
            canvasRoot,
            joystickRight,
            Utilities.generateHSpacer(),
            confirmAndResetBox
        );
        tirfCalibrationBox.setAlignment(Pos.CENTER);
        root.getChildren().addAll(snapLivePane, iv, tirfCalibrationBox);

        // Toggling expert mode re-fits the view, and since fitZoom always ends in the full field,
        // any scroll zoom is dropped.
        HeaderCtrl.expertModeProperty().addListener(e -> fitZoom());
    }

    /**
     * Keeps the defaults when there are no saved values. Otherwise all four keys must be present,
     * each holding a Double, for the casts to succeed.
     */
    private void loadStaticParameters(CalibrationStaticParameters staticParameters) {
        if (staticParameters == null || staticParameters.getStaticParameters().isEmpty())
            return;
        offsetToBaseX = (double) staticParameters.getStaticParameters().get(TirfCalibrationManager.OFFSET_X);
        offsetToBaseY = (double) staticParameters.getStaticParameters().get(TirfCalibrationManager.OFFSET_Y);
        gainX = (double) staticParameters.getStaticParameters().get(TirfCalibrationManager.GAIN_X);
        gainY = (double) staticParameters.getStaticParameters().get(TirfCalibrationManager.GAIN_Y);
    }

    /**
     * Places a diamond at quarter positions of the current viewport; in the full field (0,0,1,1)
     * this gives N (0.5,0.25), S (0.5,0.75), W (0.25,0.5) and E (0.75,0.5).
     */
    private void init4PointsCalib() {
        List<PointDouble> listPoints = new ArrayList<>();
        PointDouble nPt = new PointDouble(viewport.getX() + viewport.getWidth() / 2, viewport.getY() + viewport.getHeight() / 4);
        PointDouble sPt = new PointDouble(viewport.getX() + viewport.getWidth() / 2, viewport.getY() + viewport.getHeight() * 3 / 4);
        PointDouble wPt = new PointDouble(viewport.getX() + viewport.getWidth() / 4, viewport.getY() + viewport.getHeight() / 2);
        PointDouble ePt = new PointDouble(viewport.getX() + viewport.getWidth() * 3 / 4, viewport.getY() + viewport.getHeight() / 2);
        listPoints.add(nPt);
        listPoints.add(sPt);
        listPoints.add(wPt);
        listPoints.add(ePt);
        init4PointsCalib(listPoints);
    }

    /**
     * Only the first four entries are used, read as N, S, W, E; extra entries are ignored. A
     * shorter list falls back to the default diamond, and that overload calls back here with
     * exactly four points, so the recursion ends.
     */
    private void init4PointsCalib(List<PointDouble> listPoints) {
        double joystickStep = 0.0015;
        // Squares are created before the joysticks because getRect must find each point's square
        // to key pointsToJoystick.
        if (listPoints.size() >= 4) {
            PointDouble nPt = listPoints.get(0);
            createRectangle(nPt);
            PointDouble sPt = listPoints.get(1);
            createRectangle(sPt);
            PointDouble wPt = listPoints.get(2);
            createRectangle(wPt);
            PointDouble ePt = listPoints.get(3);
            createRectangle(ePt);

            lockedOnX.add(nPt);
            lockedOnX.add(sPt);
            lockedOnY.add(wPt);
            lockedOnY.add(ePt);

            // West and east get X joysticks and north and south get Y joysticks, matching the axis
            // each point is free to move on in toRealCoordinates.
            XJoystickTirf jk1 = new XJoystickTirf(joystickStep, wPt);
            pointsToJoystick.put(getRect(wPt), jk1);
            jk1.addBtnAction(() -> {
                // Rescales the step from the current viewport width on each press, for example
                // 0.0015 × 0.5 = 0.00075 when zoomed to half the field.
                jk1.setStep(joystickStep * viewport.getWidth());
                onPointMoved();
                // Clears every joystick highlight before lighting this one, so only one joystick
                // shows as selected.
                for (Pair<PointDouble, Rectangle> pairIdx : points) {
                    pointsToJoystick.get(pairIdx.getSecond()).setSelected(false);
                }
                pointsToJoystick.get(getRect(wPt)).setSelected(true);
                selectedPoint.set(points.get(2));
                // Clamps the moved point back into 0..1 in place.
                verifyPoint(wPt);
            });
            jk1.setName("1");
            XJoystickTirf jk2 = new XJoystickTirf(joystickStep, ePt);
            pointsToJoystick.put(getRect(ePt), jk2);
            jk2.addBtnAction(() -> {
                jk2.setStep(joystickStep * viewport.getWidth());
                onPointMoved();
                for (Pair<PointDouble, Rectangle> pairIdx : points) {
                    pointsToJoystick.get(pairIdx.getSecond()).setSelected(false);
                }
                pointsToJoystick.get(getRect(ePt)).setSelected(true);
                selectedPoint.set(points.get(3));
                verifyPoint(ePt);
            });
            jk2.setName("2");
            YJoystickTirf jk3 = new YJoystickTirf(joystickStep, nPt);
            pointsToJoystick.put(getRect(nPt), jk3);
            jk3.addBtnAction(() -> {
                jk3.setStep(joystickStep * viewport.getWidth());
                onPointMoved();
                for (Pair<PointDouble, Rectangle> pairIdx : points) {
                    pointsToJoystick.get(pairIdx.getSecond()).setSelected(false);
                }
                pointsToJoystick.get(getRect(nPt)).setSelected(true);
                selectedPoint.set(points.get(0));
                verifyPoint(nPt);
            });
            jk3.setName("3");
            YJoystickTirf jk4 = new YJoystickTirf(joystickStep, sPt);
            pointsToJoystick.put(getRect(sPt), jk4);
            jk4.addBtnAction(() -> {
                jk4.setStep(joystickStep * viewport.getWidth());
                onPointMoved();
                for (Pair<PointDouble, Rectangle> pairIdx : points) {
                    pointsToJoystick.get(pairIdx.getSecond()).setSelected(false);
                }
                pointsToJoystick.get(getRect(sPt)).setSelected(true);
                selectedPoint.set(points.get(1));
                verifyPoint(sPt);
            });
            jk4.setName("4");
            // Left column holds west (1) and south (4), right column east (2) and north (3);
            // setAll replaces the joysticks from any earlier calibration.
            joystickLeft.getChildren().setAll(jk1, Utilities.generateVSpacer(), jk4);
            joystickRight.getChildren().setAll(jk2, Utilities.generateVSpacer(), jk3);
        } else {
            init4PointsCalib();
        }
        // Called only when the list held at least four points, because fitZoom reads both locked
        // lists.
        fitZoom();
    }

    /**
     * Clamps each coordinate into 0..1 in place, for example (1.2, -0.1) becomes (1, 0).
     */
    private void verifyPoint(PointDouble pt){
        if (pt.getX() < 0) pt.setX(0);
        if (pt.getY() < 0) pt.setY(0);
        if (pt.getX() > 1) pt.setX(1);
        if (pt.getY() > 1) pt.setY(1);
    }

    /**
     * Each press moves the offset by step times the viewport size, for example 0.01 in the full
     * field or 0.0025 at width 0.25, clamps it to -1..1, updates the label and notifies the
     * controller.
     */
    private void initOffsetJoysticks(XYJoystickTirf offsetJoystick) {
        offsetJoystick.nBtnSetOnAction(() -> {
            offsetToBaseY += (step * viewport.getHeight());
            if (offsetToBaseY > 1) offsetToBaseY = 1;
            updateOffset();
            onPointMoved();
        });
        offsetJoystick.sBtnSetOnAction(() -> {
            offsetToBaseY -= (step * viewport.getHeight());
            if (offsetToBaseY < -1) offsetToBaseY = -1;
            updateOffset();
            onPointMoved();
        });
        offsetJoystick.wBtnSetOnAction(() -> {
            offsetToBaseX -= (step * viewport.getWidth());
            if (offsetToBaseX < -1) offsetToBaseX = -1;
            updateOffset();
            onPointMoved();
        });
        offsetJoystick.eBtnSetOnAction(() -> {
            offsetToBaseX += (step * viewport.getWidth());
            if (offsetToBaseX > 1) offsetToBaseX = 1;
            updateOffset();
            onPointMoved();
        });

    }

    /**
     * The gain moves by a fixed 0.01 whatever the zoom and is clamped to 0..1, so 50 presses take
     * it from 0.5 to 1.
     */
    private void initGainJoysticks(XYJoystickTirf gainJoystick) {
        gainJoystick.sBtnSetOnAction(() -> {
            gainY -= step;
            if (gainY < 0) gainY = 0;
            updateGain();
            onPointMoved();
        });
        gainJoystick.nBtnSetOnAction(() -> {
            gainY += step;
            if (gainY > 1) gainY = 1;
            updateGain();
            onPointMoved();
        });
        gainJoystick.eBtnSetOnAction(() -> {
            gainX += step;
            if (gainX > 1) gainX = 1;
            updateGain();
            onPointMoved();
        });
        gainJoystick.wBtnSetOnAction(() -> {
            gainX -= step;
            if (gainX < 0) gainX = 0;
            updateGain();
            onPointMoved();
        });
    }

    /**
     * Outside expert mode only the points are rebuilt, and the current offset and gain are kept.
     */
    private void reset() {
        if (HeaderCtrl.isExpertMode()) {
            offsetToBaseX = 0;
            offsetToBaseY = 0;
            gainX = 0.5f;
            gainY = 0.5f;
            updateOffset();
            updateGain();
            Viewport newViewport = new Viewport(0, 0, 1, 1);
            setViewport(newViewport);
        }

        // remove all rect from canvasRoot
        for (Pair<PointDouble, Rectangle> pair : points) {
            // Squares must leave canvasRoot before the lists are cleared, or stale squares would
            // stay on screen with no point behind them.
            if (canvasRoot.getChildren().contains(pair.getSecond())) {
                canvasRoot.getChildren().remove(pair.getSecond());
            }
        }
        points.clear();
        pointsToJoystick.clear();
        lockedOnX.clear();
        lockedOnY.clear();
        // The working calibration is kept; refresh, reached through onPointMoved, gives it the new
        // points.
        init4PointsCalib();
        onPointMoved();
        fitZoom();
    }

    /**
     * With width and height 1, setViewport turns either branch into (0,0,1,1). A centre x of 0.6
     * gives 0.1, and 0.1 + 1 > 1 moves it to 0, while 0.4 gives -0.1, which is clamped to 0.
     */
    private void fitZoom() {
        double viewportWidth = 1;
        double viewportHeight = 1;

        // Both locked lists must already hold two points each, since isEllipsePossible and the
        // centre both index them.
        if (isEllipsePossible()) {
            PointDouble centerPoint = new PointDouble(lockedOnX.get(0).getX(), lockedOnY.get(0).getY());
            Viewport newViewport = new Viewport(centerPoint.x - viewportWidth / 2, centerPoint.y - viewportHeight / 2, viewportWidth, viewportHeight);
            setViewport(newViewport);
        } else {
            Viewport newViewport = new Viewport(viewport.getX(), viewport.getY(), viewportWidth, viewportHeight);
            setViewport(newViewport);
        }
    }

    /**
     * Linear search by equals; it returns the square of the first matching pair, or null when no
     * pair holds pt.
     */
    private Rectangle getRect(PointDouble pt) {
        for (Pair<PointDouble, Rectangle> pair : points) {
            if (pair.getFirst().equals(pt)) {
                return pair.getSecond();
            }
        }
        return null;
    }

    /**
     * Every point or parameter change ends here, so the controller must be set before any of them.
     */
    private void onPointMoved() {
        refresh();
        ctrl.currentCalibChanged();
    }

    private void updateOffset() {
        // Rounds to two decimals with Locale.ROOT, so a dot is always the separator, then parses
        // back to drop trailing zeros; a gain of 0.5 on both axes shows as "(50.0, 50.0)%".
        String display = "(" + Double.parseDouble(String.format(Locale.ROOT, "%.2f", offsetToBaseX * 100)) + ", " +
            Double.parseDouble(String.format(Locale.ROOT, "%.2f", offsetToBaseY * 100)) + ")" + "%";
        offsetValue.setText(display);
        fitZoom();
    }

    private void updateGain() {
        String display = "(" + Double.parseDouble(String.format(Locale.ROOT, "%.2f", gainX * 100)) + ", " +
            Double.parseDouble(String.format(Locale.ROOT, "%.2f", gainY * 100)) + ")" + "%";
        gainValue.setText(display);
        fitZoom();
    }

    public ZoomableImageView getIv() {
        return iv;
    }

    /**
     * Maps unit to pixels, for example in viewport (0.25,0.25,0.5,0.5) with a 200-pixel canvas,
     * unit (0.5,0.5) becomes ((0.5-0.25) × 200 / 0.5, ...) = (100, 100).
     */
    public PointDouble toDisplayCoordinates(double x, double y) {
        return new PointDouble((x - viewport.getX()) * canvas.getWidth() / viewport.getWidth(), (y - viewport.getY()) * canvas.getHeight() / viewport.getHeight());
    }

    public PointDouble toDisplayCoordinates(PointDouble p) {
        return toDisplayCoordinates(p.x, p.y);
    }

    /**
     * Inverse of toDisplayCoordinates; in the full field, pixel (100, 50) becomes unit (0.5,
     * 0.25).
     */
    public PointDouble toRealCoordinates(double x, double y) {
        return new PointDouble(
            x / canvas.getWidth() * viewport.getWidth() + viewport.getX(),
            y / canvas.getHeight() * viewport.getHeight() + viewport.getY()
        );
    }

    /**
     * Requires both locked lists to be filled. A point found in one of them keeps its partner's
     * fixed coordinate and takes only the free one from the cursor, while any other point follows
     * the cursor freely.
     */
    public PointDouble toRealCoordinates(double x, double y, PointDouble p) {
        PointDouble newPos = toRealCoordinates(x, y);
        if (lockedOnX.get(0).equals(p)) {
            return new PointDouble(lockedOnX.get(1).getX(), newPos.getY());
        } else if (lockedOnX.get(1).equals(p)) {
            return new PointDouble(lockedOnX.get(0).getX(), newPos.getY());
        } else if (lockedOnY.get(0).equals(p)) {
            return new PointDouble(newPos.getX(), lockedOnY.get(1).getY());
        } else if (lockedOnY.get(1).equals(p)) {
            return new PointDouble(newPos.getX(), lockedOnY.get(0).getY());
        }

        return newPos;
    }


    /**
     * Scales only, without translating: the full field measures (200, 200) pixels at zoom 1 and
     * (400, 400) at width and height 0.5.
     */
    public PointDouble toDisplayDistance(double x, double y) {
        return new PointDouble(x * canvas.getWidth() / viewport.getWidth(), y * canvas.getHeight() / viewport.getHeight());
    }

    /**
     * Inverse of toDisplayDistance, turning a pixel length into a unit length at the current zoom.
     */
    public PointDouble toRealDistance(double x, double y) {
        return new PointDouble(x / canvas.getWidth() * viewport.getWidth(), y / canvas.getHeight() * viewport.getHeight());
    }

    /**
     * The offset and gain are stored with the manager before the controller confirms, so they are
     * already there when it acts.
     */
    private void confirmPoint() {
        // Valider le point
        exportOffsetAndGain();
        ctrl.confirm();
    }

    /**
     * Returns null when no square is selected.
     */
    public PointDouble getCurrentPoint() {
        Pair<PointDouble, Rectangle> pair = selectedPoint.get();
        if (pair != null)
            return pair.getFirst();
        return null;
    }

    /**
     * Resets every point structure and puts the canvas back as the only child of canvasRoot,
     * removing squares from an earlier run.
     */
    public void startCalibration(Camera camera, TirfCalibration currentCalib) {
        this.camera = camera;
        points.clear();
        pointsToJoystick.clear();
        lockedOnX.clear();
        lockedOnY.clear();
        canvasRoot.getChildren().setAll(canvas);
        // A fresh calibration is built each time, and only the points of currentCalib are used;
        // offset and gain come from this view's fields.
        currentCalibration = new TirfCalibration();
        // Saved points are copied into new PointDouble objects, so dragging does not change the
        // points of the calibration that was passed in.
        if (currentCalib == null || currentCalib.getPoints().isEmpty())
            init4PointsCalib();
        else
            init4PointsCalib(currentCalib.getPoints().stream().map(p -> new PointDouble(p.x, p.y)).toList());
        currentCalibration.setOffset(offsetToBaseX, offsetToBaseY);
        currentCalibration.setGain(gainX, gainY);
        // Selects the last square created, which is east in the N, S, W, E order.
        selectedPoint.set(points.get(points.size() - 1));
        updateOffset();
        updateGain();
        onPointMoved();
    }

    private void createRectangle(PointDouble p) {
        // The first position is not centred; the refresh that follows shifts the square by SIZE /
        // 2.
        Rectangle rect = new Rectangle(toDisplayCoordinates(p).getX(), toDisplayCoordinates(p).getY(), SIZE, SIZE);
        Pair<PointDouble, Rectangle> pair = new Pair<>(p, rect);
        points.add(pair);
        rect.getStyleClass().add("point");
        rect.setOnMouseDragged(event -> {
            // The drag is not clamped to 0..1; a point can leave the field until a joystick press
            // calls verifyPoint.
            p.set(toRealCoordinates(event.getX(), event.getY(), p));
            onPointMoved();
            event.consume();
        });
        MenuItem moveToItem = new MenuItem("Move to (0,0)");
        // Moves the point to the crossing of north's x and west's y.
        moveToItem.setOnAction(event -> {
            p.setX(lockedOnX.get(0).getX());
            p.setY(lockedOnY.get(0).getY());
            onPointMoved();
            ctrl.currentCalibChanged();
        });
        ContextMenu menu = new ContextMenu(moveToItem);
        UtilitiesFX.addContextMenu(rect, menu);
        // Joysticks exist for all four points once init4PointsCalib finishes, so the lookup finds
        // an entry by the time a square can be pressed.
        rect.setOnMousePressed(event -> {
            selectedPoint.set(pair);
            for (Pair<PointDouble, Rectangle> pairIdx : points) {
                pointsToJoystick.get(pairIdx.getSecond()).setSelected(false);
            }
            pointsToJoystick.get(pair.getSecond()).setSelected(true);
        });
        // Each new square becomes the selected one, so creation order decides the selection until
        // startCalibration sets it.
        selectedPoint.set(pair);
        canvasRoot.getChildren().add(rect);
    }

    /**
     * Zooms only in expert mode, keeping the unit point under the cursor fixed.
     */
    public void scroll(ScrollEvent event) {
        if (HeaderCtrl.isExpertMode()) {
            double x = event.getX();
            double y = event.getY();
            double deltaY = event.getDeltaY();

            double scale;
            // A zero delta counts as zoom out.
            if (deltaY > 0) {
                scale = ZOOM_IN_FACTOR;
            } else {
                scale = ZOOM_OUT_FACTOR;
            }

            // Example: in the full field a cursor at pixel (100,100) is unit (0.5,0.5); zooming in
            // gives x = 0.5 - 0.5 × 2/3 ≈ 0.167 and width ≈ 0.667.
            PointDouble movePixel = new PointDouble(x / canvas.getWidth() * viewport.getWidth() + viewport.getX(), y / canvas.getHeight() * viewport.getHeight() + viewport.getY());

            double viewportX = movePixel.x - (movePixel.x - viewport.getX()) * scale;
            double viewportY = movePixel.y - (movePixel.y - viewport.getY()) * scale;
            double viewportWidth = scale * viewport.getWidth();
            double viewportHeight = scale * viewport.getHeight();
            Viewport newViewport = new Viewport(viewportX, viewportY, viewportWidth, viewportHeight);
            setViewport(newViewport);
        }
    }

    /**
     * Caps width and height at 1, moves the origin back so the right and bottom edges stay within
     * 1, then clamps the origin to at least 0; x 0.8 with width 0.5 becomes 0.5.
     */
    private void setViewport(Viewport newViewport) {
        double width = (newViewport.getWidth() > 1) ? 1f : newViewport.getWidth();
        double x = (newViewport.getX() + width > 1) ? 1 - width : newViewport.getX();
        x = NumberClamp.clamp(x, 0, 1);
        double height = (newViewport.getHeight() > 1) ? 1 : newViewport.getHeight();
        double y = (newViewport.getY() + height > 1) ? 1 - height : newViewport.getY();
        y = NumberClamp.clamp(y, 0, 1);
        viewport = new Viewport(x, y, width, height);
        refresh();
    }

    /**
     * The squares and the calibration's points are updated synchronously, and only the curve
     * sampling and drawing are passed to the runner.
     */
    public void refresh() {
        List<PointDouble> pointsLoc = points.stream().map(Pair::getFirst).toList();

        // Centres each square on its point, because a Rectangle is placed by its top-left corner.
        for (Pair<PointDouble, Rectangle> pair : points) {
            PointDouble displayedCoordinates = toDisplayCoordinates(pair.getFirst());
            pair.getSecond().setX(displayedCoordinates.getX() - SIZE / 2);
            pair.getSecond().setY(displayedCoordinates.getY() - SIZE / 2);
        }

        currentCalibration.setPoints(pointsLoc);

        // The curve sample of 500 points is taken inside the runner, and the canvas is redrawn
        // inside Utilities.runSafe.
        refresher.add(() -> {
            List<PointDouble> asymutalPoints = currentCalibration.getUncalibratedAsymutalPoints(500, 1.0f);

            Utilities.runSafe(() -> {
                // Redraws from scratch each time: black background, then a white outline of the
                // unit field at the current zoom.
                canvas.getGraphicsContext2D().clearRect(0, 0, canvas.getWidth(), canvas.getHeight());

                //background fill black
                canvas.getGraphicsContext2D().setFill(Color.BLACK);
                canvas.getGraphicsContext2D().fillRect(0, 0, canvas.getWidth(), canvas.getHeight());

                //draw rectangle quad tracé
                PointDouble topLeftCorner = toDisplayCoordinates(0, 0);

                // Displayed size of the whole 1 × 1 field; at zoom 1 the outline covers the canvas
                // from (0,0) to (200,200).
                PointDouble fullFieldGain = toDisplayDistance(1, 1);
                canvas.getGraphicsContext2D().setStroke(Color.WHITE);
                canvas.getGraphicsContext2D().setLineWidth(2.0);
                canvas.getGraphicsContext2D().strokeRect(topLeftCorner.getX(), topLeftCorner.getY(),
                    fullFieldGain.getX(), fullFieldGain.getY());

                //set filled white
                canvas.getGraphicsContext2D().setFill(Color.WHITE);

                // The curve, centre dot and guides are drawn only when the four points enclose a
                // centre; otherwise only the field outline shows.
                if (isEllipsePossible()) {
                    try {
                        double[] xs = new double[asymutalPoints.size()];
                        double[] ys = new double[asymutalPoints.size()];
                        int i = 0;
                        for (PointDouble p : asymutalPoints) {
                            PointDouble displayCoordinates = toDisplayCoordinates(p);
                            xs[i] = displayCoordinates.getX();
                            ys[i] = displayCoordinates.getY();
                            i++;
                        }
                        //polygon without fill
                        canvas.getGraphicsContext2D().strokePolygon(xs, ys, Math.min(xs.length, ys.length));
                    } catch (Exception e) {
                        // A failure while building or stroking the polygon is printed, and the
                        // centre dot and guides are still drawn.
                        e.printStackTrace();
                    }

                    // The dot marks unit (0.5, 0.5), the field centre, not the centre formed by
                    // the four points.
                    PointDouble centerPoint = toDisplayCoordinates(new PointDouble(0.5, 0.5));
                    canvas.getGraphicsContext2D().fillOval(centerPoint.x - SIZE / 2, centerPoint.y - SIZE / 2, SIZE, SIZE);

                    canvas.getGraphicsContext2D().setStroke(Color.WHITE);
                    drawCenteredCross();
                    canvas.getGraphicsContext2D().setLineWidth(1.0);
                    // Solid 1-pixel lines across the whole canvas through the centre, drawn after
                    // the dashed cross, which resets the dash pattern.
                    canvas.getGraphicsContext2D().strokeLine(0, centerPoint.getY(), canvas.getWidth(), centerPoint.getY());
                    canvas.getGraphicsContext2D().strokeLine(centerPoint.getX(), 0, centerPoint.getX(), canvas.getHeight());


                }

            });
        });
    }

    /**
     * Default diamond: west x 0.25 < 0.5 < east x 0.75 and north y 0.25 < 0.5 < south y 0.75, so
     * this returns true; dragging west to x 0.6 makes it false.
     */
    private boolean isEllipsePossible() {
        double xZero = lockedOnX.get(0).getX();
        double yZero = lockedOnY.get(0).getY();
        // the west/east points must lie on either side of the north point's x,
        // and the north/south points on either side of the west point's y


        if (lockedOnY.get(0).getX() >= xZero) {
            return false;
        }
        if (lockedOnY.get(1).getX() <= xZero) {
            return false;
        }
        if (lockedOnX.get(0).getY() >= yZero) {
            return false;
        }
        if (lockedOnX.get(1).getY() <= yZero) {
            return false;
        }
        return true;
    }

    /**
     * Draws dashed guides along unit x = 0.5 and y = 0.5, limited to the field from 0 to 1, so
     * they shrink and shift with the zoom.
     */
    private void drawCenteredCross() {
        canvas.getGraphicsContext2D().setLineDashes(3d, 2d);
        canvas.getGraphicsContext2D().setLineDashOffset(3.0);
        canvas.getGraphicsContext2D().setLineWidth(0.4);
        double lockedX = 0.5;
        double lockedY = 0.5;
        PointDouble top = toDisplayCoordinates(new PointDouble(lockedX, 0));
        PointDouble bot = toDisplayCoordinates(new PointDouble(lockedX, 1));

        PointDouble left = toDisplayCoordinates(new PointDouble(0, lockedY));
        PointDouble right = toDisplayCoordinates(new PointDouble(1, lockedY));
        canvas.getGraphicsContext2D().strokeLine(top.getX(), top.getY(), bot.getX(), bot.getY());
        canvas.getGraphicsContext2D().strokeLine(left.getX(), left.getY(), right.getX(), right.getY());

        // Calling with no arguments restores solid strokes for the drawing that follows.
        canvas.getGraphicsContext2D().setLineDashes();
    }

    /**
     * Holds a single null entry until startCalibration supplies a camera.
     */
    @Override
    public Collection<Camera> getCameras() {
        return Collections.singletonList(camera);
    }

    @Override
    public Node getViewNode() {
        return root;
    }


    public void setCtrl(TirfCalibrationCtrl ctrl) {
        this.ctrl = ctrl;
    }

    @Override
    protected TirfCalibrationCtrl getCtrl() {
        return ctrl;
    }

    /**
     * Runs the values through the working calibration first, then saves the four entries under the
     * same keys that loadStaticParameters reads.
     */
    public void exportOffsetAndGain() {
        currentCalibration.setOffset(offsetToBaseX, offsetToBaseY);
        currentCalibration.setGain(gainX, gainY);

        localStaticParameters.setStaticParameter(TirfCalibrationManager.OFFSET_X, currentCalibration.getOffset().get(0));
        localStaticParameters.setStaticParameter(TirfCalibrationManager.OFFSET_Y, currentCalibration.getOffset().get(1));
        localStaticParameters.setStaticParameter(TirfCalibrationManager.GAIN_X, currentCalibration.getGain().get(0));
        localStaticParameters.setStaticParameter(TirfCalibrationManager.GAIN_Y, currentCalibration.getGain().get(1));
        // Hands the same shared parameter object to the manager on every export.
        getCalibManager().setStaticParameters(localStaticParameters);
    }

    /**
     * Updates offset and gain from the current fields, so the returned calibration reflects the
     * latest joystick values even without Confirm; the manager's saved parameters are left
     * unchanged.
     */
    public TirfCalibration getCalibration() {
        //set points
        currentCalibration.setPoints(new WrappedCollection<>(points, Pair::getFirst));
        // The same values as at confirm, but without the export to the manager.
        currentCalibration.setOffset(offsetToBaseX, offsetToBaseY);
        currentCalibration.setGain(gainX, gainY);
        return currentCalibration;
    }
}
