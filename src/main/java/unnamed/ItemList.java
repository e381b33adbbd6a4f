package unnamed;

public class ItemList extends UiComponent {
	public ItemList() { super(0, 0, 0, -1); }
}
