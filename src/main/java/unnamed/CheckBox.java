package unnamed;

public class CheckBox extends UiComponent {
	public CheckBox() { super(0, 0, 0, -1); }
}
