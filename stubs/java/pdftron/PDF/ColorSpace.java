// Stand-in for PDFTron's pdftron.PDF.ColorSpace. Only DeviceRGB is asked for, which is what the
// ColorPt components are written as.
package pdftron.PDF;

public class ColorSpace {
    private static final ColorSpace DEVICE_RGB = new ColorSpace();

    public static ColorSpace createDeviceRGB() {
        return DEVICE_RGB;
    }
}
