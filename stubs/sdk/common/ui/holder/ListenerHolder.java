// Stand-in for ListenerHolder of an unknown UI SDK: BaseFragment only declares a ContentHolder field.
package sdk.common.ui.holder;

public class ListenerHolder {

	public interface ContentHolder {
	}
}
