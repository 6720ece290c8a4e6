/*
 * Stand-in for the colour picker library's ColorPickerView (not served by any registry): only its
 * wheel types are named by the app; the stand-in dialog (ColorPickerDialogBuilder) shows swatches.
 */
package com.flask.colorpicker;

public class ColorPickerView {

    public enum WHEEL_TYPE { FLOWER, CIRCLE }
}
