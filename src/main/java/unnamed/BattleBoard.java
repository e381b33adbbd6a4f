package unnamed;

public class BattleBoard extends UiComponent {
	public BattleBoard() { super(0, 0, 0, -1); }
}
