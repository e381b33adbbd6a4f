package unnamed;

public class ListBox extends ListComponent {
	public ListBox() { super(0, 0, 0, -1); }
}
