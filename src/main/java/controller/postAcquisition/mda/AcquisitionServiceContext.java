package controller.postAcquisition.mda;

/**
 * What a running acquisition gives the acquisition modifiers along with each image.
 */
public class AcquisitionServiceContext {
}
