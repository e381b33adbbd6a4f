package unnamed;

public class TextLabel extends UiComponent {
	public TextLabel() { super(0, 0, 0, -1); }
}
