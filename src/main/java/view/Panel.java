package view;

/**
 * The panel the forms share beside the screen info (BaseForm.panel). The forms of this game hold it but
 * call nothing on it.
 */
public final class Panel {
}
