package cmb.pb.ui.cmbwidget;

public class CmbTitleBar {
}
