/*
 * Enumerates every post-acquisition data processor kind, maps each one to the generator that
 * builds it, and decides which kinds are offered. getDataProcessorGenerator switches on the
 * constant and returns a new generator on each call. Processors that need no parameters are
 * wrapped in DataProcessorGeneratorNoParam together with the constant and a constructor reference;
 * the other kinds get a dedicated generator class. isOptionAvailable marks a fixed set of kinds as
 * always offered, gates licensed kinds behind FeaturesManager checks and refuses the rest.
 * getAvailableType applies that test to all constants in declaration order.
 */
package view.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.dataProcessor.ChannelMulticolorProcessor;
import basicElement.mda.postAcquisition.dataProcessor.ChannelMulticolorUndoProcessor;
import basicElement.mda.postAcquisition.dataProcessor.FocusAverageProcessor;
import basicElement.mda.postAcquisition.dataProcessor.FocusMaxProcessor;
import basicElement.mda.postAcquisition.dataProcessor.FocusMedianProcessor;
import basicElement.mda.postAcquisition.dataProcessor.FocusMinProcessor;
import basicElement.mda.postAcquisition.dataProcessor.FocusStandardDeviationProcessor;
import basicElement.mda.postAcquisition.dataProcessor.FocusSumProcessor;
import basicElement.mda.postAcquisition.dataProcessor.JetrawPreparationProcessor;
import basicElement.mda.postAcquisition.dataProcessor.MirrorXProcessor;
import basicElement.mda.postAcquisition.dataProcessor.PcoFlimDataProcessor;
import basicElement.mda.postAcquisition.dataProcessor.PcoFlimRefDataProcessor;
import basicElement.mda.postAcquisition.dataProcessor.PositionAverageProcessor;
import basicElement.mda.postAcquisition.dataProcessor.PositionMaxProcessor;
import basicElement.mda.postAcquisition.dataProcessor.PositionMedianProcessor;
import basicElement.mda.postAcquisition.dataProcessor.PositionMinProcessor;
import basicElement.mda.postAcquisition.dataProcessor.PositionStandardDeviationProcessor;
import basicElement.mda.postAcquisition.dataProcessor.PositionSumProcessor;
import basicElement.mda.postAcquisition.dataProcessor.SimpleMosaicProcessor;
import basicElement.mda.postAcquisition.dataProcessor.SimpleMosaicUndoProcessor;
import basicElement.mda.postAcquisition.dataProcessor.SparqAverageDataProcessor;
import basicElement.mda.postAcquisition.dataProcessor.SparqDataProcessor2;
import basicElement.mda.postAcquisition.dataProcessor.SpectrographeMetadataProcessor;
import basicElement.mda.postAcquisition.dataProcessor.TimeAverageProcessor;
import basicElement.mda.postAcquisition.dataProcessor.TimeMaxProcessor;
import basicElement.mda.postAcquisition.dataProcessor.TimeMedianProcessor;
import basicElement.mda.postAcquisition.dataProcessor.TimeMinProcessor;
import basicElement.mda.postAcquisition.dataProcessor.TimeStandardDeviationProcessor;
import basicElement.mda.postAcquisition.dataProcessor.TimeSumProcessor;

import controller.configuration.chart.PhasorPlotSplitDataProcessorGenerator;

import java.util.ArrayList;
import java.util.List;

import main.application.FeaturesManager;

/**
 * Declaration order matters: values() returns constants in this order, so getAvailableType lists
 * options in the same order, and inserting or moving a constant reorders that list.
 */
public enum DataProcessorType {
    RAW_DATA,
    NO_PROCESSOR,
    ERROR,
    SIMPLE_TILING,
    STITCH_TILING,
    UNDO_TILING,

    FOCUS_AVERAGE,
    FOCUS_MAX,
    FOCUS_MIN,
    FOCUS_MEDIAN,
    FOCUS_STANDARD_DEVIATION,
    FOCUS_SUM,

    TIME_AVERAGE,
    TIME_MAX,
    TIME_MIN,
    TIME_MEDIAN,
    TIME_STANDARD_DEVIATION,
    TIME_SUM,

    POSITION_AVERAGE,
    POSITION_MAX,
    POSITION_MIN,
    POSITION_MEDIAN,
    POSITION_STANDARD_DEVIATION,
    POSITION_SUM,

    DIMENSION_FILTER,
    SUBTRACT_BACKGROUND,
    FILTER,
    MULTI_CHANNEL_MERGE,
    CHANNEL_RATIO,
    CHANNEL_MULTICOLOR,
    UNDO_CHANNEL_MULTICOLOR,
    X_AXIS_MIRROR,
    CONFOCAL_SPECTRO,
    CONFOCAL_SPECTRO_INTEGRAL,
    FLIM,
    CAMERA_FILTER,
    SPECTROGRAPHE_EXPORT,
    SHADING_CORRECTION,
    SHADING_CORRECTION2,
    STANDARD_DEVIATION_ON_FLY,
    IMAGEJ_MACRO,
    IMAGEJ_PLUGIN,
    PCO_FLIM,
    PCO_FLIM_REF,
    PHASOR_PLOT_SPLIT,
    FAST_RIM,
    LIVE_DRIM,
    MICROVOLUTION,
    JETRAW_PREPARATION,
    SPARQ2,
    SPARQ_AVERAGE,
    LIVE_SR,
    ;

    /**
     * Returns a fresh generator on each call, so callers never share generator state through the
     * enum. Passing this to DataProcessorGeneratorNoParam lets one generic class serve many kinds
     * while still being given the constant it was built for; the dedicated generator classes are
     * constructed without the constant.
     */
    public DataProcessorGenerator<?> getDataProcessorGenerator(){
        switch (this){
            case RAW_DATA:
                return new RawDataProcessorGenerator();
            case NO_PROCESSOR:
                return new NoDataProcessorGenerator();
            case ERROR:
                return new ErrorProcessorGenerator();
            case DIMENSION_FILTER:
                return new DimensionFilterProcessorGenerator();
            case SUBTRACT_BACKGROUND:
                return new RoiSubtractProcessorGenerator();
            case FILTER:
                return new FilterProcessorGenerator();
            case SIMPLE_TILING:
                return new DataProcessorGeneratorNoParam<>(this, SimpleMosaicProcessor::new);
            case STITCH_TILING:
                return new StichMosaicProcessorGenerator();
            case UNDO_TILING:
                return new DataProcessorGeneratorNoParam<>(this, SimpleMosaicUndoProcessor::new);
            case FOCUS_AVERAGE:
                return new DataProcessorGeneratorNoParam<>(this, FocusAverageProcessor::new);
            case FOCUS_MAX:
                return new DataProcessorGeneratorNoParam<>(this, FocusMaxProcessor::new);
            case FOCUS_MIN:
                return new DataProcessorGeneratorNoParam<>(this, FocusMinProcessor::new);
            case FOCUS_MEDIAN:
                return new DataProcessorGeneratorNoParam<>(this, FocusMedianProcessor::new);
            case FOCUS_STANDARD_DEVIATION:
                return new DataProcessorGeneratorNoParam<>(this, FocusStandardDeviationProcessor::new);
            case FOCUS_SUM:
                return new DataProcessorGeneratorNoParam<>(this, FocusSumProcessor::new);
            case TIME_AVERAGE:
                return new DataProcessorGeneratorNoParam<>(this, TimeAverageProcessor::new);
            case TIME_MAX:
                return new DataProcessorGeneratorNoParam<>(this, TimeMaxProcessor::new);
            case TIME_MIN:
                return new DataProcessorGeneratorNoParam<>(this, TimeMinProcessor::new);
            case TIME_MEDIAN:
                return new DataProcessorGeneratorNoParam<>(this, TimeMedianProcessor::new);
            case TIME_STANDARD_DEVIATION:
                return new DataProcessorGeneratorNoParam<>(this, TimeStandardDeviationProcessor::new);
            case TIME_SUM:
                return new DataProcessorGeneratorNoParam<>(this, TimeSumProcessor::new);
            case POSITION_AVERAGE:
                return new DataProcessorGeneratorNoParam<>(this, PositionAverageProcessor::new);
            case POSITION_MAX:
                return new DataProcessorGeneratorNoParam<>(this, PositionMaxProcessor::new);
            case POSITION_MIN:
                return new DataProcessorGeneratorNoParam<>(this, PositionMinProcessor::new);
            case POSITION_MEDIAN:
                return new DataProcessorGeneratorNoParam<>(this, PositionMedianProcessor::new);
            case POSITION_STANDARD_DEVIATION:
                return new DataProcessorGeneratorNoParam<>(this, PositionStandardDeviationProcessor::new);
            case POSITION_SUM:
                return new DataProcessorGeneratorNoParam<>(this, PositionSumProcessor::new);
            case MULTI_CHANNEL_MERGE:
                return new MultiMergeChannelProcessorGenerator();
            case CHANNEL_RATIO:
                return new ChannelRatioProcessorGenerator();
            case CHANNEL_MULTICOLOR:
                return new DataProcessorGeneratorNoParam<>(this, ChannelMulticolorProcessor::new);
            // Both multicolor kinds use the generic wrapper, but only CHANNEL_MULTICOLOR has a
            // case in isOptionAvailable, so the undo kind has a generator yet is never listed.
            case UNDO_CHANNEL_MULTICOLOR:
                return new DataProcessorGeneratorNoParam<>(this, ChannelMulticolorUndoProcessor::new);
            case X_AXIS_MIRROR:
                return new DataProcessorGeneratorNoParam<>(this, MirrorXProcessor::new);
            case CONFOCAL_SPECTRO:
                return new ConfocalSpectroProcessorGenerator();
            case CONFOCAL_SPECTRO_INTEGRAL:
                return new ConfocalSpectroIntegralProcessorGenerator();
            case FLIM:
                return new FlimProcessorGenerator();
            case CAMERA_FILTER:
                return new CameraFilterProcessorGenerator();
            case SPECTROGRAPHE_EXPORT:
                return new DataProcessorGeneratorNoParam<>(this, SpectrographeMetadataProcessor::new);
            case SHADING_CORRECTION:
                return new ShadingCorrectionProcessorGenerator();
            case SHADING_CORRECTION2:
                return new ShadingCorrectionProcessorGenerator2();
            case STANDARD_DEVIATION_ON_FLY:
                return new StandardDeviationOnFlyProcessorGenerator();
            case IMAGEJ_MACRO:
                return new ImageJMacroProcessorGenerator();
            case IMAGEJ_PLUGIN:
                return new ImageJPluginProcessorGenerator();
            case PCO_FLIM:
                return new DataProcessorGeneratorNoParam<>(this, PcoFlimDataProcessor::new);
            case PCO_FLIM_REF:
                return new DataProcessorGeneratorNoParam<>(this, PcoFlimRefDataProcessor::new);
            case PHASOR_PLOT_SPLIT:
                return new PhasorPlotSplitDataProcessorGenerator();
            // LIVE_DRIM and FAST_RIM share one generator class, and because the constant is not
            // passed to it, the generator is built identically for both kinds.
            case LIVE_DRIM:
            case FAST_RIM:
                return new RimeoDataProcessorGenerator();
            case JETRAW_PREPARATION:
                return new DataProcessorGeneratorNoParam<>(this, JetrawPreparationProcessor::new);
            case SPARQ2:
                // SPARQ2 hands its processor constructor to a dedicated generator type instead of
                // the generic wrapper and, unlike the wrapped cases, does not pass the constant.
                return new SparqProcessorGenerator(SparqDataProcessor2::new);
            case SPARQ_AVERAGE:
                return new DataProcessorGeneratorNoParam<>(this, SparqAverageDataProcessor::new);
            case LIVE_SR:
                return new LiveSRDataProcessorGenerator();
        }
        // Reached only by constants with no case above, which here is MICROVOLUTION, so asking it
        // for a generator throws. Because the switch has no default, a new constant without a case
        // compiles and then fails here at run time.
        throw new UnsupportedOperationException("Unsupported type : " + this);
    }

    /**
     * Builds a new list on each call by testing every constant with isOptionAvailable, so
     * FeaturesManager is queried again each time. Constants whose check returns false, such as
     * ERROR or POSITION_SUM, are left out.
     */
    public static List<DataProcessorType> getAvailableType(){
        List<DataProcessorType> types = new ArrayList<>();
        for(DataProcessorType type : DataProcessorType.values()){
            if(type.isOptionAvailable()){
                types.add(type);
            }
        }
        return types;
    }

    /**
     * True puts the kind into getAvailableType: unconditionally for the listed core kinds, or when
     * the matching FeaturesManager check passes for licensed kinds. Kinds that have a generator
     * but no case here, such as ERROR, UNDO_TILING or IMAGEJ_MACRO, return false through default.
     */
    public boolean isOptionAvailable(){
        switch (this){
            //Always available
            case RAW_DATA:
            case NO_PROCESSOR:

            // Of the focus and time reductions only average and max are unconditional; min,
            // median, standard deviation and sum fall to default and return false, as does every
            // POSITION_* kind.
            case FOCUS_AVERAGE:
            case FOCUS_MAX:

            case TIME_AVERAGE:
            case TIME_MAX:

            case DIMENSION_FILTER:
            case FILTER:
            case MULTI_CHANNEL_MERGE:
            case CHANNEL_MULTICOLOR:
            case CONFOCAL_SPECTRO:
            case SPECTROGRAPHE_EXPORT:
            case SHADING_CORRECTION:
            case SHADING_CORRECTION2:
            case STANDARD_DEVIATION_ON_FLY:
                return true;
            //Option
            case SIMPLE_TILING:
            // Both tiling kinds share one check, while UNDO_TILING has no case and so stays
            // unavailable even when tiling is enabled.
            case STITCH_TILING:
                return FeaturesManager.get().isTilingAvailable();
            case CHANNEL_RATIO:
                return FeaturesManager.get().isRatiometricAvailable();
            case FLIM:
                return FeaturesManager.get().isFastFlimAvailable();
            case LIVE_SR:
                return FeaturesManager.get().isLiveSRAvailable();
            // Paired kinds share one check, so PCO_FLIM and PCO_FLIM_REF are offered together or
            // not at all; the same holds for FAST_RIM with LIVE_DRIM and SPARQ_AVERAGE with
            // SPARQ2.
            case PCO_FLIM:
            case PCO_FLIM_REF:
                return FeaturesManager.get().isPcoFlimAvailable();
            case FAST_RIM:
            case LIVE_DRIM:
                return FeaturesManager.get().isRimAvailable();
            case SPARQ_AVERAGE:
            case SPARQ2:
                return FeaturesManager.get().isSparqAvailable();
            case JETRAW_PREPARATION:
                return FeaturesManager.get().isJetrawAvailable();
            //By default
            default:
                // Default covers every kind not named above, including ERROR, SUBTRACT_BACKGROUND,
                // CAMERA_FILTER, PHASOR_PLOT_SPLIT and MICROVOLUTION.
                return false;
        }
    }
}
