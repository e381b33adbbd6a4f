/*
 * Runs a two-party trade window with the player's offer grid, the partner's offer grid and an
 * inventory grid, plus an amount field and a lock button for each side. User input enters through
 * onCommand and confirmAction, which open option dialogs or count screens and send requests with
 * PacketSender. The offer grids themselves change only in handlePacket, when the server reports
 * sub-actions of packet 0x2829 that add or remove an item, set an amount, lock a side or end the
 * trade. myOffers, partnerOffers and offerTexts are parallel four-entry lists indexed by offer
 * slot. partnerName, offerAmounts and locked are set only by readInitialState, and onEnter, paint
 * and confirmAction read them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TradeScreen3 extends BaseScreen
{
	/**
	 * Lazily created singleton; dispose sets it back to null, so the next getInstance builds a new
	 * screen. It is also the listener passed to showCountScreen.
	 */
	private static TradeScreen3	instance;

	private ItemList			inventoryGrid;

	private ItemList			myOfferGrid;

	private ItemList			partnerOfferGrid;

	/**
	 * Name labels: index 0 shows the player, index 1 the partner.
	 */
	private TextLabel[]			itemButtons;

	/**
	 * Amount fields: index 0 for the player, index 1 for the partner; sub-action 0x02 writes
	 * offerAmounts into their text.
	 */
	private TextButton[]		amountLabels = new TextButton[2];

	private TextButton[]		lockLabels;

	private NumberLabel[]		descriptionFields;

	/**
	 * Copy of focusedComponent taken by openItemMenu. The dialog reply (event 4) and the later add
	 * packet use it to know which grid the menu was opened from.
	 */
	private UiComponent			focusedWidget;

	private ItemStore			itemStore;

	private TextFrame			myLockArea, partnerLockArea;

	private long				partnerId;

	private String				partnerName;

	/**
	 * Index 0 is the player's amount, which is sent with the final confirmation; index 1 is the
	 * partner's.
	 */
	private int[]				offerAmounts;

	/**
	 * Index 0 is the player's side and index 1 the partner's; sub-action 0x03 sets an entry to
	 * true and only readInitialState clears it.
	 */
	private boolean[]			locked;

	/**
	 * Each list holds four entries, and null marks an empty offer slot.
	 */
	private ObjectList			myOffers, partnerOffers;

	/**
	 * Built by rebuildItemCache, which appends only non-null bag items.
	 */
	private ObjectList			inventoryItems;

	/**
	 * For each offer slot, a decimal string recording where the offered item came from; it is ""
	 * while the slot is empty.
	 */
	private ObjectList			offerTexts;

	/**
	 * Bag grid capacity, noted when an item is offered from the bag screen; it is appended to the
	 * origin text so that text parses to a number above the inventory capacity.
	 */
	private int					pendingCount;

	public static TradeScreen3 getInstance()
	{
		if ( instance == null )
		{
			instance = new TradeScreen3();
		}
		return instance;
	}

	/**
	 * Resets the three slot lists to four empty entries, registers for item-store callbacks, binds
	 * child widgets by id and rewires key navigation.
	 */
	public final void onEnter()
	{
		super.onEnter();
		offerTexts = new ObjectList();
		myOffers = new ObjectList();
		partnerOffers = new ObjectList();
		for ( int i = 0; i < 4; i++ )
		{
			myOffers.add( null );
			partnerOffers.add( null );
			offerTexts.add( "" );
		}

		itemStore = ItemStore.getInstance();
		itemStore.setListener( this );
		BaseScreen.setTitle( new String[] { "Giao d\u1ecbch" } );

		descriptionFields = new NumberLabel[2];
		itemButtons = new TextLabel[2];
		lockLabels = new TextButton[2];
		itemButtons[0] = ( TextLabel ) getChild( 31008 );
		// The player's own name; the partner's name at 82 comes from readInitialState.
		itemButtons[0].setText( Globals.player.name );
		myOfferGrid = ( ItemList ) getChild( 31009 );
		amountLabels[0] = ( TextButton ) getChild( 31019 );
		lockLabels[0] = ( TextButton ) getChild( 31018 );
		lockLabels[0].setText( "Kh\u00f3a" );
		itemButtons[1] = ( TextLabel ) getChild( 31011 );
		itemButtons[1].setText( partnerName );
		partnerOfferGrid = ( ItemList ) getChild( 31012 );
		amountLabels[1] = ( TextButton ) getChild( 31020 );
		lockLabels[1] = ( TextButton ) getChild( 31021 );
		lockLabels[1].setText( "Kh\u00f3a" );
		inventoryGrid = ( ItemList ) getChild( 31024 );
		descriptionFields[0] = ( NumberLabel ) getChild( 31014 );
		descriptionFields[0].setText( new StringBuffer().append("").append( Globals.player.speed ).toString() );
		descriptionFields[0] = ( NumberLabel ) getChild( 31017 );
		// The same Globals.player.lastTileX value is the upper bound confirmAction passes to the
		// money count screen.
		descriptionFields[0].setText( new StringBuffer().append("").append( Globals.player.lastTileX ).toString() );
		myLockArea = ( TextFrame ) getChild( 31006 );
		partnerLockArea = ( TextFrame ) getChild( 31007 );

		// rebuild the key navigation links between the widgets
		TradeScreen3.clearLinks( myOfferGrid );
		TradeScreen3.clearLinks( partnerOfferGrid );
		TradeScreen3.clearLinks( amountLabels[0] );
		TradeScreen3.clearLinks( lockLabels[0] );
		TradeScreen3.clearLinks( inventoryGrid );

		// Focus starts on the inventory grid.
		focusComponent( inventoryGrid.index );

		// Links form a ring: my offers → amount → lock → inventory → lock, with the two offer
		// grids linked vertically. handleInput re-points the amount field's left link to whichever
		// offer grid was last focused.
		myOfferGrid.rightKey = amountLabels[0].index;
		myOfferGrid.downKey = partnerOfferGrid.index;

		partnerOfferGrid.upKey = myOfferGrid.index;
		partnerOfferGrid.rightKey = amountLabels[0].index;

		amountLabels[0].leftKey = myOfferGrid.index;
		amountLabels[0].rightKey = lockLabels[0].index;

		lockLabels[0].leftKey = amountLabels[0].index;
		lockLabels[0].rightKey = inventoryGrid.index;

		inventoryGrid.leftKey = lockLabels[0].index;
	}

	/**
	 * Dispatches first on the soft keys and then on event codes: 0xc rebuilds the cache, 2 is a
	 * grid selection, 4 a dialog choice, 0x64 and 0x65 count-screen results, and 0x17 a bag sync.
	 */
	public final void onCommand( int event, UiComponent source )
	{
		ListMenu menu;
		TextButton button = null;

		if ( source == leftButton )
		{
			confirmAction();
			return;
		}
		else
		{
			if ( source == rightButton )
			{
				// Action 5 is sent only when neither a type 37 nor a type 38 screen is on top.
				if ( !UiManager.getInstance().isTopScreenType37()
					&& !UiManager.getInstance().isTopScreenType38() )
				{
					PacketSender.sendUnitAction((byte) 5, null, (byte) 0, 0, null, (byte) 0);
				}
				return;
			}
			else if ( event == 0xc )
			{
				rebuildItemCache();
			}
			else if ( event == 2 )
			{
				// With the bag screen on top, the selection is a bag item, looked up by id in the
				// temporary store.
				if ( UiManager.getInstance().isTopScreenType38() )
				{
					openItemMenu( itemStore.findTempItem( ( ( ItemList ) source ).getSelectedId() ) );
					return;
				}
				confirmAction();
				return;
			}
			else if ( event == 4 )
			{
				menu = ( ListMenu ) source;

				String label;
				// The chosen label is compared with the second entry of each action array that
				// openItemMenu can show.
				if ( ( label = menu.getSelectedItem() ).equals( GameStrings.addToCheckActions[1] ) )
				{
					if ( locked[0] )
					{
						UiManager.getInstance().showTextInfo( "Giao d\u1ecbch \u0111\u00e3 kh\u00f3a\uff0ckh\u00f4ng th\u1ec3 th\u00eam v\u1eadt ph\u1ea9m." );
						return;
					}
					// Counts down once for each occupied slot, so the full-trade message appears
					// only once all four slots are taken.
					int remaining = 4;

					for ( int slot = 0; slot < 4; slot++ )
					{
						if ( myOffers.get( slot ) == null )
						{
							Item item = null;
							// Takes the item from the bag screen when one exists, otherwise from
							// the inventory cache at the grid's selected index.
							if ( UiManager.getInstance().findType38Screen() != null )
							{
								BagScreen bag = ( BagScreen ) UiManager.getInstance().findType38Screen();
								item = itemStore.findTempItem( bag.bagGrid.getSelectedId() );
								pendingCount = bag.getGridCapacity();
							}
							else
							{
								item = ( Item ) inventoryItems.get( inventoryGrid.selectedIndex );
							}

							if ( item.bound )
							{
								UiManager.getInstance().showTextInfo( "V\u1eadt ph\u1ea9m b\u1ecb tr\u00f3i kh\u00f4ng th\u1ec3 giao d\u1ecbch\uff01" );
								return;
							}

							if ( item.locked )
							{
								UiManager.getInstance().showTextInfo( "V\u1eadt ph\u1ea9m th\u00eam kh\u00f3a kh\u00f4ng th\u1ec3 giao d\u1ecbch\uff01" );
								return;
							}

							// grade is used as the stack quantity. A single item is offered at
							// once; larger stacks open a count screen capped at grade with code
							// 0x65, whose result returns as event 0x65.
							if ( item.grade <= 1 )
							{
								PacketSender.sendUnitAction((byte) 0, item, item.grade, 0, null, (byte) 0);
							}
							else
							{
								UiManager.getInstance().showCountScreen(
										TradeScreen3.instance,
										"s\u1ed1 l\u01b0\u1ee3ng:",
										item.grade, 0x65 );
							}
							// Returns after the first empty slot. Nothing is placed locally; the
							// server's 0x2829/0x00 reply fills the slot.
							return;
						}

						if ( --remaining <= 0 )
						{
							UiManager.getInstance().showTextInfo( "Giao d\u1ecbch \u0111\u00e3 \u0111\u1ea7y\uff0cm\u1eddi r\u1eddi v\u1eadt ph\u1ea9m tr\u01b0\u1edbc." );
						}
					}
					return;

				}
				else if ( label.equals( "Ki\u1ec3m tra" ) )
				{
					long total = 0L;
					if ( UiManager.getInstance().findType38Screen() != null )
					{
						BagScreen bag = ( BagScreen ) UiManager.getInstance().findType38Screen();
						long selected = bag.bagGrid.getSelectedId();
						PacketSender.sendLongPairWithFlag( Globals.player.id, selected );
						return;
					}

					// A selected id of 0 or less means an empty slot, so no request is sent.
					if ( ( total = ( ( ItemList ) focusedWidget ).getSelectedId() ) <= 0 )
					{
						return;
					}

					if ( ( focusedWidget == inventoryGrid ) || ( focusedWidget == myOfferGrid ) )
					{
						Item item = null;
						if ( focusedWidget == myOfferGrid )
						{
							item = ( Item ) myOffers.get( myOfferGrid.selectedIndex );
						}
						else if ( focusedWidget == inventoryGrid )
						{
							item = itemStore.getBagItem( inventoryGrid.selectedIndex );
						}

						// Items with tier 1 and slot 1 go through sendLongTriple with a 0 middle
						// value; all others use the id pair.
						if ( ( item != null ) && ( item.tier == 1 ) && ( item.slot == 1 ) )
						{
							PacketSender.sendLongTriple( Globals.player.id, 0, ( ( ItemList ) focusedWidget ).getSelectedId() );
						}
						else
						{
							PacketSender.sendLongPairWithFlag( Globals.player.id,
									( ( ItemList ) focusedWidget ).getSelectedId() );
						}
					}
					else if ( focusedWidget == partnerOfferGrid )
					{
						// Items in the partner's grid are requested under partnerId rather than
						// the player's id.
						PacketSender.sendLongPairWithFlag( partnerId,
								( ( ItemList ) focusedWidget ).getSelectedId() );
					}
					return;
				}
				else if ( label.equals( GameStrings.leaveCheckActions[1] ) )
				{
					if ( locked[0] )
					{
						UiManager.getInstance().showTextInfo( "Giao d\u1ecbch \u0111\u00e3 kh\u00f3a\uff0ckh\u00f4ng th\u1ec3 r\u1eddi v\u1eadt ph\u1ea9m." );
						return;
					}

					Item item = ( Item ) myOffers.get( myOfferGrid.selectedIndex );
					// Sends the slot index so the server can echo it back. The slot is cleared
					// only when the 0x2829/0x01 reply arrives.
					PacketSender.sendUnitAction((byte) 1, item, item.grade, 0, null, (byte) myOfferGrid.selectedIndex);
				}
				else if ( label.equals( GameStrings.openPanelCheckActions[1] ) )
				{
					PacketSender.sendByteLong( (byte) 1, inventoryGrid.getSelectedId() );
				}
				return;

			}
			else if ( event == 0x64 )
			{

				button = ( TextButton ) source;
				Item item = itemStore.getBagItem( inventoryGrid.selectedIndex );
				// The money count from the count screen is sent in the int argument.
				PacketSender.sendUnitAction((byte) 2, item, (byte) 0, Integer.parseInt( button.text ), null, (byte) 0);
				return;

			}
			else if ( event == 0x65 )
			{
				button = ( TextButton ) source;

				Item item = null;
				if ( UiManager.getInstance().findType38Screen() != null )
				{
					BagScreen bag = ( BagScreen ) UiManager.getInstance().findType38Screen();
					item = itemStore.findTempItem( bag.bagGrid.getSelectedId() );
					// Uses the same source choice as the add branch, so origin tracking in
					// handlePacket sees the same pendingCount.
					pendingCount = bag.getGridCapacity();
				}
				else
				{
					item = ( Item ) inventoryItems.get( inventoryGrid.selectedIndex );
				}

				// The (byte) cast keeps the low 8 bits, so an entered 300 would be sent as 44.
				PacketSender.sendUnitAction((byte) 0, item, (byte) Integer.parseInt( button.text ), 0, null, (byte) 0);
				return;

			}
			else if ( ( source == amountLabels[0] ) || ( source == amountLabels[1] )
					|| ( source == lockLabels[0] ) )
			{
				confirmAction();
				return;

			}
			else if ( event == 0x17 )
			{
				// Takes each offered quantity out of the matching temporary bag item. For example,
				// a stack of 5 with 2 offered drops to 3, while a stack of 2 with 2 offered is
				// removed.
				for ( int index = 0; index < myOffers.size; index++ )
				{
					Item item;
					Item created;
					if ( ( item = ( Item ) myOffers.get( index ) ) != null )
					{
						if ( ( created = itemStore.findTempItem( item.itemId ) ) != null )
						{
							if ( created.grade > item.grade )
							{
								created.grade -= item.grade;
							}
							else
							{
								itemStore.removeTempItem( created );
							}
						}
					}
				}

				if ( UiManager.getInstance().findType38Screen() != null )
				{
					( ( BagScreen ) UiManager.getInstance().findType38Screen() ).refreshBag();
				}
				return;
			}

			return;
		}
	}

	/**
	 * Key code 0xE on an offer grid records that grid as the amount field's left target. The item
	 * cache is built lazily before the first input reaches the base class.
	 */
	public final void handleInput( int slot, int x, int y, int pos )
	{
		if ( x == 0xE )
		{
			if ( focusedComponent == myOfferGrid )
			{
				amountLabels[0].leftKey = myOfferGrid.index;
			}
			else if ( focusedComponent == partnerOfferGrid )
			{
				amountLabels[0].leftKey = partnerOfferGrid.index;
			}
		}
		if ( inventoryItems == null )
		{
			this.rebuildItemCache();
		}
		super.setLastKey( x );
		super.handleInput( slot, x, y, pos );
	}

	private static void clearLinks( UiComponent widget )
	{
		// -1 means no navigation link in that direction.
		widget.upKey = -1;
		widget.downKey = -1;
		widget.leftKey = -1;
		widget.rightKey = -1;
	}

	public final void paint( Graphics graphics )
	{
		super.paint( graphics );

		// locked is null until readInitialState runs, so the lock panels are skipped before then.
		if ( locked != null )
		{
			if ( locked[0] )
				WidgetPainter.drawPanel( graphics, myLockArea.posX, myLockArea.posY,
						myLockArea.width,
						myLockArea.height );
			if ( locked[1] )
				WidgetPainter.drawPanel( graphics, partnerLockArea.posX, partnerLockArea.posY,
						partnerLockArea.width,
						partnerLockArea.height );
		}

		// The amount and lock buttons get an extra ring to show focus.
		if ( focusedComponent == amountLabels[0] )
		{
			paintFocus( graphics, amountLabels[0] );
		}
		else if ( focusedComponent == lockLabels[0] )
		{
			paintFocus( graphics, lockLabels[0] );
		}
	}

	private void paintFocus( Graphics graphics, UiComponent widget )
	{
		// Pads the ring by 3 px on each side: a 40×20 widget at (10,10) gets a ring at (7,7) that
		// is 46×26.
		drawFocusRing( graphics, widget.posX - 3, widget.posY - 3,
				widget.width + 6, widget.height + 6 );
	}

	public final void dispose()
	{
		super.dispose();
		TradeScreen3.instance = null;
		// Each list is cleared only if it was created and is non-empty; the store reset drops its
		// temporary items.
		if ( myOffers != null )
		{
			if ( myOffers.size > 0 )
			{
				myOffers.clear();
			}
		}
		if ( partnerOffers != null )
		{
			if ( partnerOffers.size > 0 )
			{
				partnerOffers.clear();
			}
		}
		if ( inventoryItems != null )
		{
			if ( inventoryItems.size > 0 )
			{
				inventoryItems.clear();
			}
		}
		if ( offerTexts != null )
		{
			if ( offerTexts.size > 0 )
			{
				offerTexts.clear();
			}
		}
		if ( itemStore != null )
		{
			itemStore.reset();
		}
	}

	protected final void paintOverlay( Graphics graphics )
	{
		super.paintOverlay( graphics );
	}

	/**
	 * Every path returns false. Packet 0x2828 starts a trade and 0x2829 carries a sub-action byte.
	 */
	public final boolean handlePacket( Packet packet )
	{
		switch ( packet.type )
		{
			case 0x2828:
				readInitialState( packet );
				return false;

			case 0x2829:
				long l = 0L;
				int i = 0;
				byte action;
				switch ( action = packet.readByte() )
				{
					case 0x00:
						l = packet.readLong(); // Giver

						// The fields must be read in this order; the trailing long is read and
						// discarded.
						long itemId = packet.readLong();
						byte count = packet.readByte();
						short extra = packet.readShort();

						String itemName = packet.readString();
						byte itemColorId = packet.readByte();
						packet.readLong();

						Item item = null;
						// Relies on focusedWidget having been set by openItemMenu before the add
						// request was sent.
						ItemList focused = ( ItemList ) focusedWidget;
						Item existing = itemStore.findTempItem( itemId );

						if ( l == Globals.player.id )
						{
							// Fills the player's first empty offer slot.
							for ( int index = 0; index < 4; index++ )
							{

								if ( myOffers.get( index ) != null )
								{
									continue;
								}

								item = new Item( itemId, (byte) 0x5c, extra, count, itemName, itemColorId, (byte) 0, (byte) 0, false, false );
								MarkupText icon = item.getIcon();
								// A bag item is encoded as its capacity followed by pendingCount:
								// capacity 24 and pendingCount 24 give "2424". An inventory item
								// is encoded as its selected index, for example "5".
								if ( existing != null )
								{
									offerTexts.set( new StringBuffer().append("").append( focused.getCapacity() ).append( pendingCount )
											.toString(), index );

								}
								else
								{
									offerTexts.set( new StringBuffer().append("").append( focused.selectedIndex ).toString(),
											index );
								}
								myOfferGrid.setItem( index, itemId, item.value, item.grade, item.getColor(), icon );

								myOffers.set( item, index );
								break;

							}
							// Reduces the source stack by the offered count. A bag item below 1 is
							// dropped from the temporary store and the bag is redrawn; an
							// inventory slot at 0 is emptied, otherwise its grid count is updated.
							if ( existing != null )
							{
								existing.grade -= count;
								if ( existing.grade < 1 )
								{
									itemStore.removeTempItem( existing );
								}

								( ( BagScreen ) UiManager.getInstance().findType38Screen() )
										.refreshBag();

							}
							else
							{
								existing = ( Item ) inventoryItems.get( focused.selectedIndex );
								existing.grade -= count;
								if ( existing.grade < 1 )
								{
									inventoryItems.set( null, focused.selectedIndex );
									inventoryGrid.clearSlot( focused.selectedIndex );
								}
								else
								{
									// The bounds check keeps the write inside the grid's slot
									// array.
									if ( focused.selectedIndex < inventoryGrid.slots.length && existing.grade > 0 )
									{
										inventoryGrid.slots[focused.selectedIndex].count = existing.grade;
									}
								}
							}
						}
						else
						{
							// Partner items go into the partner's first free slot and touch no
							// local stock.
							for ( int index = 0; index < 4; index++ )
							{
								if ( partnerOffers.get( index ) == null )
								{
									item = new Item( itemId, (byte) 0x5c, extra, count, itemName, itemColorId, (byte) 0, (byte) 0, false, false );
									MarkupText icon = item.getIcon();
									partnerOfferGrid.setItem( index, itemId, item.value, item.grade, item.getColor(), icon );
									partnerOffers.set( item, index );
									break;
								}
							}
						}
						break;

					// Removal reply with owner, item id, quantity and slot index.
					case 0x01:

						l = packet.readLong();
						long l3 = packet.readLong(); // item instance id
						byte byte0 = packet.readByte(); // item grade
						i = packet.readByte(); // slot index

						if ( l == Globals.player.id )
						{
							Item offered = ( Item ) myOffers.get( i );
							// A reply whose id or quantity does not match the slot is ignored.
							if ( ( offered.itemId != l3 ) || ( offered.grade != byte0 ) )
							{
								return false;
							}

							// origin of the offered item: an inventory slot, or above the grid capacity when it came from the bag
							int slot = Integer.parseInt( ( String ) offerTexts.get( i ) );
							item = null;
							// With an inventory capacity of 24, "2424" parses above it and the
							// item returns to the temporary store; "5" does not, so the item
							// merges into inventory slot 5.
							if ( slot > inventoryGrid.getCapacity() )
							{
								Item temp;
								if ( ( temp = itemStore.findTempItem( l3 ) ) != null )
								{
									temp.grade += byte0;
								}
								else
								{
									itemStore.addTempItem( offered );
								}

								myOffers.set( null, i );
								offerTexts.set( "", i );
								myOfferGrid.clearSlot( i );
							}
							else
							{
								// Puts the item back into an empty inventory slot, or adds its
								// quantity to the stack already there.
								if ( ( item = ( Item ) inventoryItems.get( slot ) ) == null )
								{
									item = offered;
								}
								else
								{
									item.grade += offered.grade;
								}

								MarkupText icon = item.getIcon();
								inventoryItems.set( item, slot );
								inventoryGrid.setItem( slot, item.itemId, item.value, item.grade,
										item.getColor(), icon );

								myOffers.set( null, i );
								offerTexts.set( "", i );
								myOfferGrid.clearSlot( i );
							}

						}
						else
						{
							// The partner slot is cleared only for an in-range index holding a
							// matching item.
							if ( ( i < 4 ) && ( ( item = ( Item ) partnerOffers.get( i ) ) != null ) )
							{
								if ( ( item.itemId != l3 ) || ( item.grade != byte0 ) )
								{
									return false;
								}

								partnerOffers.set( null, i );
								partnerOfferGrid.clearSlot( i );
							}

						}
						break;

					case 0x02:
						long ll4;
						if ( ( ll4 = packet.readLong() ) == Globals.player.id )
						{
							offerAmounts[0] = packet.readInt();
							amountLabels[0].setText( new StringBuffer()
									.append("").append( offerAmounts[0] ).toString() );
						}
						else
						{
							offerAmounts[1] = packet.readInt();
							amountLabels[1].setText( new StringBuffer()
									.append("").append( offerAmounts[1] ).toString() );
						}
						break;

					case 0x3:
						long ll4_2;
						if ( ( ll4_2 = packet.readLong() ) == Globals.player.id )
						{
							// Locking a side changes its lock button text; locked stays true for
							// the rest of the trade.
							locked[0] = true;
							lockLabels[0].setText( "Giao d\u1ecbch" );
						}
						else
						{
							locked[1] = true;
							lockLabels[1].setText( "Giao d\u1ecbch" );
						}
						break;

					case 0x4:
						return processClearance( packet );

					case 0x5:
						UiManager.getInstance().openScreen( 20 );
						break;
				}
			// The inner switch has no exit after its cases, so every 0x2829 action also falls
			// through to here.
			default:
				return false;
		}
	}

	/**
	 * Reads a result code. Codes -1 through 4 each pick a message and open screen 20, and -1 and 0
	 * share a message; any other code opens no screen.
	 */
	private boolean processClearance( Packet packet )
	{
		String message = null;
		switch ( packet.readByte() )
		{
			case -1:
				message = "Giao d\u1ecbch ho\u00e0n th\u00e0nh";
				UiManager.getInstance().openScreen( 20 );
				break;

			case 0:
				message = "Giao d\u1ecbch ho\u00e0n th\u00e0nh";
				UiManager.getInstance().openScreen( 20 );
				break;

			case 1:
				message = "Giao d\u1ecbch th\u1ea5t b\u1ea1i";
				UiManager.getInstance().openScreen( 20 );
				break;

			case 2:
				message = "V\u1eadt ph\u1ea9m giao d\u1ecbch kh\u00f4ng ph\u00f9 h\u1ee3p";
				UiManager.getInstance().openScreen( 20 );
				break;

			case 3:
				message = "Kh\u00f4ng gian trong t\u00fai \u0111\u1ed3 kh\u00f4ng \u0111\u1ee7";
				UiManager.getInstance().openScreen( 20 );
				break;

			case 4:
				message = "T\u00fa \u0111\u1ed3 c\u1ee7a \u0111\u1ed1i t\u00e1c \u0111\u00e3 \u0111\u1ea7y";
				UiManager.getInstance().openScreen( 20 );
				break;

		}
		UiManager.getInstance().showTextInfo( message );
		return false;
	}

	/**
	 * Records the partner, resets both amounts and locks, then replaces the top screen with screen
	 * 31.
	 */
	public final void readInitialState( Packet packet )
	{
		partnerId = packet.readLong();
		partnerName = packet.readString();
		offerAmounts = new int[2];
		locked = new boolean[2];

		for ( int i = 0; i < 2; i++ )
		{
			offerAmounts[i] = 0;
			locked[i] = false;
		}
		if ( UiManager.getInstance().peekScreen() != null )
		{
			UiManager.getInstance().removeScreen( UiManager.getInstance().peekScreen() );
		}
		UiManager.getInstance().openScreen( 31 );
	}

	/**
	 * Refills the inventory grid from the store. A slot is blanked before refilling only when the
	 * grid has no selection, and null bag entries are skipped.
	 */
	private void rebuildItemCache()
	{
		int count = itemStore.getBagCount();
		inventoryItems = new ObjectList();

		for ( int i = 0; i < count; i++ )
		{
			Item item = itemStore.getBagItem( i );
			if ( !inventoryGrid.hasSelection() )
			{
				inventoryGrid.clearSlot( i );
			}

			if ( item != null )
			{
				inventoryItems.add( item );
				MarkupText icon = item.getIcon();
				inventoryGrid.setItem( i, item.itemId, item.value, item.grade, item.getColor(), icon );
			}
		}
	}

	/**
	 * Does nothing while a type 37 screen is on top.
	 */
	private void confirmAction()
	{
		if ( !UiManager.getInstance().isTopScreenType37() )
		{
			// 0x792a is 31018, the id onEnter used for lockLabels[0]. The first press locks the
			// player's side with action 3, and the trade is confirmed only once both sides are
			// locked.
			if ( focusedComponent == getChild( 0x792a ) )
			{
				if ( !locked[0] )
				{
					PacketSender.sendUnitAction((byte) 3, null, (byte) 0, 0, null, (byte) 0);
					return;
				}
				if ( !locked[1] )
				{
					UiManager.getInstance().showTextInfo( "Hai b\u00ean \u0111\u1ec1u kh\u00f3a m\u1edbi c\u00f3 th\u1ec3 giao d\u1ecbch!" );
					return;
				}

				Item[] items = new Item[myOffers.size];
				for ( int i = 0; i < myOffers.size; i++ )
				{
					items[i] = ( Item ) myOffers.get( i );
				}

				// Sends the player's amount and all four offer entries, with null for empty slots.
				PacketSender.sendUnitAction((byte) 4, null, (byte) 0, offerAmounts[0], items, (byte) 0);
			}
			else if ( focusedComponent == amountLabels[0] )
			{
				if ( locked[0] )
				{
					UiManager.getInstance().showTextInfo( "Giao d\u1ecbch \u0111\u00e3 Kh\u00f3a\uff0ckh\u00f4ng th\u1ec3 th\u00eam ti\u1ec1n \u0111\u1ed3ng." );
					return;
				}
				// The money count is capped at lastTileX and returns as event 0x64.
				UiManager.getInstance().showCountScreen(
						instance,
						"M\u1eddi nh\u1eadp v\u00e0o s\u1ed1 l\u01b0\u1ee3ng ti\u1ec1n \u0111\u1ed3ng mu\u1ed1n giao d\u1ecbch:",
						Globals.player.lastTileX, 0x64 );

			}
			else if ( focusedComponent.type == 9 )
			{
				Item item = null;
				// Opens a menu only when the focused grid has a selection.
				if ( ( focusedComponent == inventoryGrid ) && inventoryGrid.hasSelection() )
				{
					item = ( Item ) inventoryItems.get( inventoryGrid.selectedIndex );
				}
				else if ( ( ( focusedComponent == myOfferGrid ) && ( myOfferGrid.hasSelection() ) ) )
				{
					item = ( Item ) myOffers.get( myOfferGrid.selectedIndex );
				}
				else if ( ( ( focusedComponent == partnerOfferGrid ) && ( partnerOfferGrid.hasSelection() ) ) )
				{
					item = ( Item ) partnerOffers.get( partnerOfferGrid.selectedIndex );
				}
				if ( item != null )
				{
					openItemMenu( item );
				}
			}
		}
	}

	private void openItemMenu( Item item )
	{
		// The own-offer grid gets the leave actions and the partner grid gets the inspect action.
		// Other items get the open-panel actions when tier is 2 and type is 7, and the add actions
		// otherwise.
		focusedWidget = focusedComponent;
		if ( focusedWidget == myOfferGrid )
		{
			UiManager.showDialog( this, GameStrings.leaveCheckActions );
			return;
		}
		else if ( focusedWidget == partnerOfferGrid )
		{
			UiManager.showDialog( this, GameStrings.checkAction );
			return;
		}

		switch ( item.tier )
		{
			case 2:
			{
				if ( item.type == 7 )
				{
					UiManager.showDialog( this, GameStrings.openPanelCheckActions );
				}
				else
					UiManager.showDialog( this, GameStrings.addToCheckActions );

				return;
			}

			default:
			{
				UiManager.showDialog( this, GameStrings.addToCheckActions );
				return;
			}
		}
	}

}
