/*
 * Builds native MIDP forms selected by a mode byte: login, registration, password change,
 * nickname, chat, chat channel filters, pet name, mail, guild and brotherhood texts, consignment
 * sale, trade search, recharge card, GM report, number entry and gift code. setupForm(mode) stores
 * the mode, builds the form and makes it current. commandAction then checks that mode's fields. A
 * passing confirm sends a Packet, hands a string to the CommandHandler listener, or writes into
 * another screen, and then returns to the game canvas; a failed check shows an error and leaves
 * the form up. Chat state lives in public static fields, and the insert methods place codes in the
 * text that expandEmotes resolves on send.
 */
package unnamed;

import cn.topani.pgup.client.PGUPMidlet;

import java.util.Hashtable;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Multi-purpose form for text input, chat, and game settings.
 * Manages various form layouts based on mode (login, chat, settings, mail, etc).
 */
public final class GameFormScreen implements CommandListener {
    /**
     * Screen that modes 21 and 22 write their result into. setupForm looks it up with
     * UiManager.findType12Screen each time one of those modes opens, and the confirm handlers use
     * it without a null check.
     */
    private NumberInputScreen target;

    // Static input state
    public static long sessionId;
    /**
     * Set to 1 by the mode 14 confirm handler just before being sent with sendNamedOptions;
     * nothing else here reads it.
     */
    public static byte chatMode;
    /**
     * Sent unchanged with the mode 14 request and copied into TradeScreen.shopZ; nothing in this
     * class assigns it.
     */
    public static byte chatSlot;
    /**
     * Chat channel code shared with other code. 6 builds a one-target chat form with no channel
     * choice; any other value preselects the matching entry of UiConstants.typeIds. The mode 5
     * confirm handler overwrites it from the chosen row before sending.
     */
    public static byte chatType;
    /**
     * Receiver id for chatType 6; initChatForm treats 0 as no target. The mode 5 handler always
     * prefixes it to the outgoing text, so with 0 a message goes out as "0,text".
     */
    public static long chatTargetId;
    public static String chatTargetName = "";
    /**
     * Text being composed: initChatForm clears it, the emote, item and pet commands copy the
     * trimmed input into it, the insert methods rebuild it around their code, and expandEmotes
     * replaces it with the resolved text.
     */
    public static String chatText = "";
    /**
     * Caret offset saved by the emote command and read by both insert methods; 0, and any value at
     * or past the text end, both append at the end.
     */
    public static int caretPos;

    // Form commands
    private Command confirmCommand;
    private Command backCommand;
    private Command emoteCommand;
    private Command itemCommand;
    private Command petCommand;

    /**
     * Replaced by every handled mode of setupForm; commandAction ignores events from any other
     * Displayable.
     */
    public Form form;
    private ChoiceGroup choices;
    private ChoiceGroup timeChoices;
    /**
     * Reused per mode: account name, nickname, chat text, pet name, brotherhood, guild name or
     * notice, report text, number, numeric password or gift code. Only fields created by the
     * current mode hold current input.
     */
    private TextField mainInput;
    /**
     * Password in modes 0, 2, 3 and 15, card PIN in mode 16 and guild motto in mode 17.
     */
    private TextField passwordInput;
    /**
     * New password in mode 3, repeated password in mode 15 and card value in mode 16.
     */
    private TextField newPasswordInput;
    /**
     * Password confirmation in modes 2 and 3, and the new character name in mode 15.
     */
    private TextField confirmInput;
    private TextField referrerInput;
    private TextField receiverInput;
    private TextField contentInput;
    private TextField titleInput;
    private TextField quantityInput;
    private TextField buyoutPriceInput;
    private TextField startPriceInput;
    private TextField nameInput;
    private TextField priceInput;
    private TextField levelInput;
    /**
     * Chooses both the layout built by setupForm and the check run on confirm; a confirm in a mode
     * without a case just returns to the canvas.
     */
    private byte mode;
    /**
     * Receives the checked result of modes 0, 4, 5, 11 and 16 as a string plus a code. Each call
     * site skips it when null, so those modes then only return to the canvas; mode 0 still sends
     * the login.
     */
    private CommandHandler listener;
    /**
     * Flat list of pairs added by insertEmoteCode: an emote code such as "*07", then its display
     * text. expandEmotes removes the pairs it matches and clears the rest after each send.
     */
    private ObjectList chatHistory = new ObjectList();
    /**
     * Set by insertPlaceholder and reset by initChatForm; while it is set, the item and pet
     * commands refuse a second attachment.
     */
    private boolean hasItemOrPet;
    /**
     * Holds the item or pet text under the single key "-1", so a second put would replace the
     * first. Recreated by every initChatForm.
     */
    private Hashtable emoteMap;

    /**
     * Only events from the current form are handled. On confirm, a passing branch breaks out of
     * the switch to the shared call that hands the display back to the game canvas; a failing
     * check shows an error and returns. The back, emote, item and pet commands are handled after
     * the switch.
     */
    public final void commandAction(Command command, Displayable screen) {
        if (screen == this.form) {
            if (command == this.confirmCommand) {
                switch (this.mode) {
                    case 0: {
                        // Login: account and password must each be 4 to 12 characters after
                        // trimming. The account is checked first, so its error wins when both are
                        // wrong.
                        if (this.mainInput.getString().trim().length() >= 4
                                && this.mainInput.getString().trim().length() <= 12) {
                            if (this.passwordInput.getString().trim().length() >= 4
                                    && this.passwordInput.getString().trim().length() <= 12) {
                                // Bit 0 of SaveData.coins records the remember-password checkbox.
                                // It is written before the test below, which decides whether the
                                // password is kept in gameData.playerTitle or cleared to "".
                                SaveData.coins = GraphicsUtil.setBit(SaveData.coins, 0, this.choices.isSelected(0));
                                GameScreen2.getInstance().gameData.playerName = this.mainInput.getString().trim();
                                if (GraphicsUtil.isBitSet(SaveData.coins, 0)) {
                                    GameScreen2.getInstance().gameData.playerTitle = this.passwordInput.getString().trim();
                                } else {
                                    GameScreen2.getInstance().gameData.playerTitle = "";
                                }

                                // The listener gets the account name before the login request goes
                                // out.
                                if (this.listener != null) {
                                    this.listener.onCommand(GameScreen2.getInstance().gameData.playerName, 0);
                                }

                                // Sends the trimmed account and password with GameScreen2.balance,
                                // with fixed values for the other arguments.
                                PacketSender.sendLoginRequest(this.mainInput.getString().trim(),
                                        this.passwordInput.getString().trim(), GameScreen2.balance, (byte) 0, "", false, "", "",
                                        true);
                                break;
                            } else {
                                GameScreen2.showError("độ dài mật khẩu chỉ có thể4-12Giữa kí tự.");
                                return;
                            }
                        } else {
                            GameScreen2.showError("Độ dài tài khoản chỉ có thể4-12Giữa kí tự.");
                            return;
                        }
                    }
                    case 2: {
                        // Registration repeats the 4 to 12 length checks. It then requires both
                        // password entries to match and to contain no underscore, in that order.
                        if (this.mainInput.getString().trim().length() >= 4
                                && this.mainInput.getString().trim().length() <= 12) {
                            if (this.passwordInput.getString().trim().length() >= 4
                                    && this.passwordInput.getString().trim().length() <= 12) {
                                if (!this.passwordInput.getString().trim()
                                        .equals(this.confirmInput.getString().trim())) {
                                    GameScreen2.showError("2 lần mật khẩu không trùng .");
                                    return;
                                } else if (this.passwordInput.getString().trim().indexOf("_") != -1
                                        || this.confirmInput.getString().trim().indexOf("_") != -1) {
                                    GameScreen2.showError("mật khẩu không bao gồm dấu gạch dưới");
                                    return;
                                } else {
                                    String name = this.mainInput.getString().trim();
                                    String password = this.passwordInput.getString().trim();
                                    String account = name;
                                    Packet message;
                                    (message = new Packet(2023)).write(account);
                                    message.write(password);
                                    message.write(GameScreen2.balance);
                                    message.write(GameScreen2.playerName);
                                    message.write(GameScreen2.imei);
                                    message.write(GameScreen2.modeFlag);
                                    message.write(GameScreen2.version);
                                    message.write(GameScreen2.sessionId);
                                    // The account and password are stored on GameScreen2 as
                                    // pendingAccount and pendingPassword before the packet is
                                    // sent.
                                    GameScreen2.getInstance().pendingAccount = account;
                                    GameScreen2.getInstance().pendingPassword = password;
                                    PacketSender.send(message);
                                    break;
                                }
                            } else {
                                GameScreen2.showError("độ dài mật khẩu chỉ có thể4-12Giữa kí tự.");
                                return;
                            }
                        } else {
                            GameScreen2.showError("Độ dài tài khoản chỉ có thể4-12Giữa kí tự.");
                            return;
                        }
                    }
                    case 3: {
                        // Password change: account, old password and new password must each be 4
                        // to 12 characters. The new password must then differ from the old one and
                        // match its confirmation, checked in that order.
                        if (this.mainInput.getString().trim().length() >= 4
                                && this.mainInput.getString().trim().length() <= 12) {
                            if (this.passwordInput.getString().trim().length() >= 4
                                    && this.passwordInput.getString().trim().length() <= 12) {
                                if (this.newPasswordInput.getString().trim().length() >= 4
                                        && this.newPasswordInput.getString().trim().length() <= 12) {
                                    if (this.newPasswordInput.getString().trim()
                                            .equals(this.passwordInput.getString().trim())) {
                                        GameScreen2.showError("mật khẩu mới và mật khẩu cũ trùng hợp.");
                                        return;
                                    } else if (!this.newPasswordInput.getString().trim()
                                            .equals(this.confirmInput.getString().trim())) {
                                        GameScreen2.showError("2 lần nhập mật khẩu mới không đúng .");
                                        return;
                                    } else if (this.passwordInput.getString().trim().indexOf("_") != -1
                                            || this.confirmInput.getString().trim().indexOf("_") != -1) {
                                        GameScreen2.showError("mật khẩu không bao gồm dấu gạch dưới");
                                        return;
                                    } else {
                                        String account = this.mainInput.getString().trim();
                                        String password = this.passwordInput.getString().trim();
                                        String newPassword = this.newPasswordInput.getString().trim();
                                        String oldPassword = password;
                                        Packet message;
                                        (message = new Packet(2004)).write(account);
                                        message.write(oldPassword);
                                        message.write(newPassword);
                                        PacketSender.send(message);
                                        UiManager.getInstance().setValue((String) null, 2004);
                                        break;
                                    }
                                } else {
                                    GameScreen2.showError("độ dài mật khẩu chỉ có thể4-12Giữa kí tự.");
                                    return;
                                }
                            } else {
                                GameScreen2.showError("độ dài mật khẩu chỉ có thể4-12Giữa kí tự.");
                                return;
                            }
                        } else {
                            GameScreen2.showError("Độ dài tài khoản chỉ có thể4-12Giữa kí tự.");
                            return;
                        }
                    }
                    case 4: {
                        String nickname;
                        // The illegal-character check runs before the length check and shows its
                        // own error.
                        if (containsIllegalChars(nickname = this.mainInput.getString().trim())) {
                            return;
                        }

                        // Nickname must be 2 to 6 characters, e.g. "ab" passes and "a" fails; the
                        // listener gets it with code 0.
                        if (nickname.length() >= 2 && nickname.length() <= 6) {
                            if (this.listener != null) {
                                this.listener.onCommand(nickname, 0);
                            }
                            break;
                        } else {
                            GameScreen2.showError("Độ dài nickname chỉ có thể2-6Giữa kí tự.");
                            return;
                        }
                    }
                    case 5: {
                        // The trimmed text is stored in chatText first, because expandEmotes below
                        // works on that static. Empty text or text with illegal characters is
                        // rejected.
                        if ((chatText = this.mainInput.getString().trim()).length() <= 0) {
                            GameScreen2.showError("Nhập nội dung chat.");
                            return;
                        } else if (containsIllegalChars(chatText)) {
                            return;
                        } else {
                            // With chatType 6 the channel choice is not read and the type stays 6.
                            // Otherwise the chosen row index maps through UiConstants.typeIds, the
                            // reverse of the preselection in initChatForm.
                            if (chatType != 6) {
                                int selectedIndex = this.choices.getSelectedIndex();
                                chatType = UiConstants.typeIds[selectedIndex];
                            }

                            // Resolves emote and item codes before the text leaves. The listener
                            // then gets "targetId,text" with chatType as the code, e.g. target 0
                            // and "hi" give "0,hi".
                            this.expandEmotes();
                            if (this.listener != null) {
                                this.listener.onCommand(chatTargetId + "," + chatText, chatType);
                            }
                            break;
                        }
                    }
                    case 7: {
                        // Filter checkboxes 0 to 5 map to bits 11 to 16 of SaveData.coins, the
                        // same bits setupForm used to preselect them. The whole value goes out in
                        // packet 10019 and is then saved locally through savePlayer.
                        SaveData.coins = GraphicsUtil.setBit(SaveData.coins, 11, this.choices.isSelected(0));
                        SaveData.coins = GraphicsUtil.setBit(SaveData.coins, 12, this.choices.isSelected(1));
                        SaveData.coins = GraphicsUtil.setBit(SaveData.coins, 13, this.choices.isSelected(2));
                        SaveData.coins = GraphicsUtil.setBit(SaveData.coins, 14, this.choices.isSelected(3));
                        SaveData.coins = GraphicsUtil.setBit(SaveData.coins, 15, this.choices.isSelected(4));
                        SaveData.coins = GraphicsUtil.setBit(SaveData.coins, 16, this.choices.isSelected(5));
                        Packet message;
                        (message = new Packet(10019)).write(SaveData.coins);
                        PacketSender.send(message);
                        GameScreen2.getInstance().gameData.savePlayer();
                    }
                    break; case 8: {
                        String petName;
                        // Pet name must pass the illegal-character check first, then be 1 to 6
                        // characters.
                        if (containsIllegalChars(petName = this.mainInput.getString().trim())) {
                            return;
                        }

                        if (petName.length() >= 1 && petName.length() <= 6) {
                            // The command is friendTitle, "&", the digit 6 directly followed by
                            // lastUpdateTime, "&", then the digit 8 directly followed by the name.
                            // For example, lastUpdateTime 123 and name "Bo" give friendTitle +
                            // "&6123&8Bo". Since containsIllegalChars rejects '&', the name cannot
                            // add another '&'.
                            PacketSender.sendCommand(
                                    GameStrings.friendTitle + "&" + 6 + GameScreen2.getInstance().lastUpdateTime + "&" + 8 + petName);
                            break;
                        } else {
                            GameScreen2.showError("Độ dài nickname chỉ có thể1-6Giữa kí tự.");
                            return;
                        }
                    }
                    case 11: {
                        String summary = this.titleInput.getString().trim() + "," + this.receiverInput.getString().trim()
                                + "," + this.contentInput.getString().trim();
                        summary = null;
                        // Mail: title up to 6, receiver up to 12 and content up to 72 characters
                        // after trimming, checked in that order.
                        if (this.titleInput.getString().trim().length() >= 0
                                && this.titleInput.getString().trim().length() <= 6) {
                            if (this.receiverInput.getString().trim().length() >= 0
                                    && this.receiverInput.getString().trim().length() <= 12) {
                                if (this.contentInput.getString().trim().length() >= 0
                                        && this.contentInput.getString().trim().length() <= 72) {
                                    String mailText;
                                    // An empty field becomes "~", so no part of the comma-joined
                                    // string is empty. For example, empty title, receiver "Ann"
                                    // and content "hi" give "~,Ann,hi".
                                    if (this.titleInput.getString().trim().length() <= 0) {
                                        mailText = "~,";
                                    } else {
                                        mailText = this.titleInput.getString().trim() + ",";
                                    }

                                    if (this.receiverInput.getString().trim().length() <= 0) {
                                        mailText = mailText + "~,";
                                    } else {
                                        mailText = mailText + this.receiverInput.getString().trim() + ",";
                                    }

                                    if (this.contentInput.getString().trim().length() <= 0) {
                                        mailText = mailText + "~";
                                    } else {
                                        mailText = mailText + this.contentInput.getString().trim();
                                    }

                                    // The joined string goes to the listener with code 0; no
                                    // packet is sent from here.
                                    if (this.listener != null) {
                                        this.listener.onCommand(mailText, 0);
                                    }
                                    break;
                                } else {
                                    GameScreen2.showError("nội dung độ dài chỉ có thể0-72Giữa kí tự.");
                                    return;
                                }
                            } else {
                                GameScreen2.showError("người nhận độ dài chỉ có thể0-12Giữa kí tự.");
                                return;
                            }
                        } else {
                            GameScreen2.showError("Tiêu đề độ dài chỉ có thể0-6Giữa kí tự.");
                            return;
                        }
                    }
                    case 12: {
                        // The name must be non-empty, at least 3 characters and free of illegal
                        // characters; the field caps it at 6.
                        if (this.mainInput.getString().trim().equals("")) {
                            GameScreen2.showError("Nhập tên kết nghĩa!");
                            return;
                        } else if (this.mainInput.getString().trim().length() < 3) {
                            GameScreen2.showError("Tên kết nghĩa không thể ít hơn 3 kí tự");
                            return;
                        } else if (containsIllegalChars(this.mainInput.getString().trim())) {
                            return;
                        }

                        String brotherhoodName = this.mainInput.getString().trim();
                        Packet message;
                        (message = new Packet(10194)).write(brotherhoodName);
                        PacketSender.send(message);
                        UiManager.getInstance().setValue((String) null, 10194);
                    }
                    break; case 13: {
                        // Consignment: the quantity must be 1 to 99. The start and buyout prices
                        // are optional, and an empty price field becomes -1.
                        byte quantity = 0;
                        int startPrice = 0;
                        int buyoutPrice = 0;

                        try {
                            // The parsed int is narrowed to byte before the range check. The field
                            // holds at most two characters, so any value that parses fits a byte,
                            // and non-numeric text lands in the catch.
                            if ((quantity = (byte) Integer.parseInt(this.quantityInput.getString().trim())) > 99) {
                                GameScreen2.showError("Lớn nhất không quá 99!");
                                return;
                            } else if (quantity <= 0) {
                                GameScreen2.showError("Số lượng không thể nhỏ hơn hoặc bằng 0");
                                return;
                            }
                        } catch (Exception e) {
                            GameScreen2.showError("Hãy nhập số!");
                            return;
                        }

                        String text;
                        if ((text = this.startPriceInput.getString().trim()) != null && !text.equals("")) {
                            try {
                                // A start price that is given must be positive.
                                if ((startPrice = Integer.parseInt(text)) <= 0) {
                                    GameScreen2.showError("Giá khởi điểm không thể nhỏ hơn hoặc bằng 0");
                                    return;
                                }
                            } catch (Exception e) {
                                GameScreen2.showError("Hãy nhập số!");
                                return;
                            }
                        } else {
                            startPrice = -1;
                        }

                        if ((text = this.buyoutPriceInput.getString().trim()) != null && !text.equals("")) {
                            try {
                                // The buyout only has to be at least the start price. With no
                                // start price (-1), any buyout of -1 or more passes, e.g. an empty
                                // start and buyout 500 send -1 and 500.
                                if ((buyoutPrice = Integer.parseInt(text)) < startPrice) {
                                    GameScreen2.showError("Giá bán không nhỏ hơn giá khởi điểm");
                                    return;
                                }
                            } catch (Exception e) {
                                GameScreen2.showError("Hãy nhập số!");
                                return;
                            }
                        } else {
                            buyoutPrice = -1;
                        }

                        // Refused only when both prices are empty, so one of them may still be
                        // sent as -1.
                        if (buyoutPrice == -1 && startPrice == -1) {
                            GameScreen2.showError("Giá bán không thể nhỏ hơn hoặc bằng 0!");
                            return;
                        }

                        // Packet 10341 holds the currency row index, the static sessionId as the
                        // id field, the quantity, start price, buyout price and duration row
                        // index, in that order.
                        byte currency = (byte) this.choices.getSelectedIndex();
                        byte duration = (byte) this.timeChoices.getSelectedIndex();
                        long id = sessionId;
                        Packet message;
                        (message = new Packet(10341)).write(currency);
                        message.write(id);
                        message.write(quantity);
                        message.write(startPrice);
                        message.write(buyoutPrice);
                        message.write(duration);
                        PacketSender.send(message);
                    }
                    break; case 14: {
                        int price = 0;
                        short level = 0;
                        // Search filter: the name may be up to 6 characters, though the field
                        // allows 12. An empty price or level becomes -1; otherwise the price must
                        // be positive and the level 1 to 100.
                        if (this.nameInput.getString().trim().length() >= 0
                                && this.nameInput.getString().trim().length() <= 6) {
                            String text;
                            if (!(text = this.priceInput.getString().trim()).equals("") && text != null) {
                                try {
                                    if ((price = Integer.parseInt(text)) <= 0) {
                                        GameScreen2.showError("Giá đấu giá  không thể nhỏ hơn hoặc bằng 0!");
                                        return;
                                    }
                                } catch (Exception e) {
                                    GameScreen2.showError("Hãy nhập số Giá !");
                                    return;
                                }
                            } else {
                                price = -1;
                            }

                            if (!(text = this.levelInput.getString().trim()).equals("") && text != null) {
                                try {
                                    // The level is narrowed to short for the check and later to
                                    // byte. The values 1 to 100 and -1 all fit a byte unchanged.
                                    if ((level = (short) Integer.parseInt(text)) > 100) {
                                        GameScreen2.showError("lv Lớn nhất không quá 100!");
                                        return;
                                    } else if (level <= 0) {
                                        GameScreen2.showError("lv không thể nhỏ hơn hoặc bằng 0!");
                                        return;
                                    }
                                } catch (Exception e) {
                                    GameScreen2.showError("Hãy nhập sốlv!");
                                    return;
                                }
                            } else {
                                level = -1;
                            }

                            byte quality = (byte) this.choices.getSelectedIndex();
                            // chatMode is set to 1 before the request is sent. The same filter is
                            // then copied into the TradeScreen singleton: name into shopTitle,
                            // price into shopLevel, quality into shopX, level into shopY and
                            // chatSlot into shopZ.
                            chatMode = 1;
                            PacketSender.sendNamedOptions(this.nameInput.getString().trim(), price, quality, (byte) level,
                                    chatMode, chatSlot);
                            TradeScreen template = TradeScreen.getInstance();
                            template.shopTitle = this.nameInput.getString().trim();
                            template.shopLevel = price;
                            template.shopX = quality;
                            template.shopY = (byte) level;
                            template.shopZ = chatSlot;
                            break;
                        } else {
                            GameScreen2.showError("Tên độ dài chỉ có thể0-6Giữa kí tự.");
                            return;
                        }
                    }
                    case 15: {
                        // Account, password and repeated password must each be 4 to 12 trimmed
                        // characters. The repeat must then equal the password as typed, untrimmed,
                        // and the new name must be 2 to 6 characters.
                        if (this.mainInput.getString().trim().length() >= 4
                                && this.mainInput.getString().trim().length() <= 12) {
                            if (this.passwordInput.getString().trim().length() >= 4
                                    && this.passwordInput.getString().trim().length() <= 12) {
                                if (this.newPasswordInput.getString().trim().length() >= 4
                                        && this.newPasswordInput.getString().trim().length() <= 12) {
                                    if (!this.newPasswordInput.getString().equals(this.passwordInput.getString())) {
                                        GameScreen2.showError("mật khẩu nhập chưa đúng,hãy nhập lại");
                                        return;
                                    } else if (this.confirmInput.getString().trim().length() >= 2
                                            && this.confirmInput.getString().trim().length() <= 6) {
                                        // The untrimmed account, password and new name go into
                                        // packet 10006 in that order.
                                        String account = this.mainInput.getString();
                                        String confirmedPassword = this.newPasswordInput.getString();
                                        String newName = this.confirmInput.getString();
                                        String password = confirmedPassword;
                                        Packet message;
                                        (message = new Packet(10006)).write(account);
                                        message.write(password);
                                        message.write(newName);
                                        PacketSender.send(message);
                                        UiManager.getInstance().setValue((String) null, 10006);
                                        break;
                                    } else {
                                        GameScreen2.showError("Độ dài nickname chỉ có thể2-6Giữa kí tự.");
                                        return;
                                    }
                                } else {
                                    GameScreen2.showError("chưa nhập mật khẩu.");
                                    return;
                                }
                            } else {
                                GameScreen2.showError("chưa nhập mật khẩu.");
                                return;
                            }
                        } else {
                            GameScreen2.showError("chưa nhập Tài khoản.");
                            return;
                        }
                    }
                    case 16: {
                        // Card number and PIN must be 4 to 24 characters and the value 1 to 4; all
                        // three fields are numeric. The listener gets "number,pin,value" with code
                        // 0.
                        if (this.mainInput.getString().trim().length() >= 4
                                && this.mainInput.getString().trim().length() <= 24) {
                            if (this.passwordInput.getString().trim().length() >= 4
                                    && this.passwordInput.getString().trim().length() <= 24) {
                                if (this.newPasswordInput.getString().trim().length() >= 1
                                        && this.newPasswordInput.getString().trim().length() <= 4) {
                                    String cardData = this.mainInput.getString().trim() + ","
                                            + this.passwordInput.getString().trim() + ","
                                            + this.newPasswordInput.getString().trim();
                                    if (this.listener != null) {
                                        this.listener.onCommand(cardData, 0);
                                    }
                                    break;
                                } else {
                                    GameScreen2.showError("hãy nhập đúng giá trị thẻ nạp.");
                                    return;
                                }
                            } else {
                                GameScreen2.showError("hãy nhập đúng mật khẩu thẻ nạp.");
                                return;
                            }
                        } else {
                            GameScreen2.showError("hãy nhập đúng số  thẻ nạp.");
                            return;
                        }
                    }
                    case 17: {
                        // The guild name must be non-empty and free of illegal characters. The
                        // motto comes from passwordInput, which mode 17 uses for it, and may be
                        // empty.
                        if (this.mainInput.getString().trim().equals("")) {
                            GameScreen2.showError("Tên bang hội không được trống");
                            return;
                        } else if (containsIllegalChars(this.mainInput.getString().trim())) {
                            return;
                        } else {
                            String guildName = this.mainInput.getString().trim();
                            String guildMotto = this.passwordInput.getString().trim();
                            Packet message;
                            (message = new Packet(10701)).write(guildName);
                            message.write(guildMotto);
                            PacketSender.send(message);
                            UiManager.getInstance().setValue((String) null, 10701);
                        }
                        break;
                    }
                    case 18: {
                        // The notice must be non-empty; packet 10728 carries it alone.
                        if (this.mainInput.getString().trim().equals("")) {
                            GameScreen2.showError("Thông báo bang hội không được trống");
                            return;
                        } else {
                            String notice = this.mainInput.getString().trim();
                            Packet message;
                            (message = new Packet(10728)).write(notice);
                            PacketSender.send(message);
                            UiManager.getInstance().setValue((String) null, 10728);
                        }
                        break;
                    }
                    case 19: {
                        // The motto may be empty here, unlike the notice above.
                        String motto = this.mainInput.getString().trim();
                        Packet message;
                        (message = new Packet(10730)).write(motto);
                        PacketSender.send(message);
                        UiManager.getInstance().setValue((String) null, 10730);
                        break;
                    }
                    case 20: {
                        if (this.mainInput.getString().trim().equals("")) {
                            GameScreen2.showError("nội dung gửi không được trống ");
                            return;
                        }

                        // The report type is the selected row index. After sending, a thank-you
                        // notice is shown, and then the form closes.
                        byte reportType = (byte) this.choices.getSelectedIndex();
                        String content = this.mainInput.getString().trim();
                        Packet message;
                        (message = new Packet(10802)).write(reportType);
                        message.write(content);
                        PacketSender.send(message);
                        UiManager.getInstance().showTextWarning("Cảm ơn bạn đã ủng hộ game,chúng tôi sẽ trả lời bạn qua chat");
                        break;
                    }
                    case 21: {
                        if (this.mainInput.getString().trim().equals("")) {
                            GameScreen2.showError("Hãy nhập số!");
                            return;
                        }

                        // Number entry for the NumberInputScreen found in setupForm: the text must
                        // parse as a long and must not exceed target.maxValue.
                        long amount;
                        try {
                            amount = Long.parseLong(this.mainInput.getString().trim());
                        } catch (Exception e) {
                            GameScreen2.showError("Hãy nhập số!");
                            return;
                        }

                        if (amount > this.target.maxValue) {
                            GameScreen2.showError("số lượng vượt qua giá trị max");
                            return;
                        } else {
                            NumberInputScreen quantityTarget;
                            (quantityTarget = this.target).value = amount + "";
                            quantityTarget.numberField.setText(quantityTarget.value);
                        }
                        break;
                    }
                    case 22: {
                        if (this.mainInput.getString().trim().equals("")) {
                            GameScreen2.showError("mật khẩu không được trống ");
                            return;
                        } else if (this.mainInput.getString().trim().length() < 4) {
                            GameScreen2.showError("độ dài mật khẩu không nhỏ hơn 4 kí tự");
                            return;
                        }

                        // parseLong only proves the text is all digits. The text itself, not the
                        // number, goes into numberField, so leading zeros survive; target.value is
                        // left unchanged.
                        try {
                            Long.parseLong(this.mainInput.getString().trim());
                        } catch (Exception e) {
                            GameScreen2.showError("mật khẩuchỉ có thể là số");
                            return;
                        }

                        NumberInputScreen quantityTarget;
                        (quantityTarget = this.target).numberField.setText(this.mainInput.getString().trim());
                        break;
                    }
                    case 23: {
                        // The gift code goes out trimmed in packet 10146 with no checks, so an
                        // empty code is sent too.
                        String giftCode = this.mainInput.getString().trim();
                        Packet message;
                        (message = new Packet(10146)).write(giftCode);
                        PacketSender.send(message);
                    }
                }

                // Reached by every confirm that passes its checks and by modes without a case
                // here.
                GameCanvas.getInstance().showSelf();
            } else if (command == this.backCommand) {
                GameCanvas.getInstance().showSelf();
            } else if (command == this.emoteCommand) {
                // Caret position and trimmed text are saved in the statics that insertEmoteCode
                // reads. UI screen 73 is then opened over the current screen, and the canvas is
                // shown again.
                caretPos = this.mainInput.getCaretPosition();
                chatText = this.mainInput.getString().trim();
                UiManager.getInstance().setScreen(73, UiManager.getInstance().getCurrentScreen());
                GameCanvas.getInstance().showSelf();
            } else if (command == this.itemCommand) {
                // Only one item or pet may be attached per chat form; insertPlaceholder sets this
                // flag.
                if (this.hasItemOrPet) {
                    GameScreen2.showError("chỉ có thể thêm 1 vật phẩm hoặc 1 PET");
                    return;
                }

                // chatText is saved before leaving the form, since insertPlaceholder later
                // rebuilds the input from it.
                chatText = this.mainInput.getString().trim();
                PacketSender.sendFlag(false);
                GameCanvas.getInstance().showSelf();
            } else if (command == this.petCommand) {
                if (this.hasItemOrPet) {
                    GameScreen2.showError("chỉ có thể thêm 1 vật phẩm hoặc 1 PET");
                    return;
                }

                chatText = this.mainInput.getString().trim();
                // Attaching a pet sends an empty packet 11129.
                Packet message = new Packet(11129);
                PacketSender.send(message);
                GameCanvas.getInstance().showSelf();
            }
        }
    }

    /**
     * Must be set before a confirm in modes 0, 4, 5, 11 or 16 for their result to go anywhere; a
     * new listener affects later confirms only.
     */
    public final void setListener(CommandHandler listener) {
        this.listener = listener;
    }

    /**
     * TextField constraint 0 is ANY, 2 NUMERIC, 3 PHONENUMBER, and 65536 is the PASSWORD flag.
     * ChoiceGroup type 1 is EXCLUSIVE, 2 MULTIPLE and 4 POPUP. After the switch the listener is
     * attached and the form made current, so a mode with no case shows the previous form again, or
     * throws NullPointerException if none was built yet.
     */
    public final void setupForm(byte mode) {
        this.mode = mode;
        switch (this.mode) {
            case 0: {
                this.form = new Form("Tài khoản");
                this.confirmCommand = new Command("Xác nhận", 4, 0);
                this.backCommand = new Command("Quay lại", 3, 1);
                // The account is prefilled from gameData.playerName. The password is prefilled
                // only when bit 0 of SaveData.coins says it was remembered.
                this.mainInput = new TextField("Tài khoản:", GameScreen2.getInstance().gameData.playerName, 12, 0);
                this.passwordInput = new TextField("mật khẩu:",
                        GraphicsUtil.isBitSet(SaveData.coins, 0) ? GameScreen2.getInstance().gameData.playerTitle : "", 12,
                        65536);
                // A MULTIPLE group with one entry, read back on confirm through isSelected(0).
                this.choices = new ChoiceGroup("", 2);
                this.form.append(this.mainInput);
                this.form.append(this.passwordInput);
                this.choices.append("Ghi nhớ mật khẩu", null);
                this.choices.setSelectedIndex(0, GraphicsUtil.isBitSet(SaveData.coins, 0));
                "是否记住密码:  ".concat(String.valueOf(GraphicsUtil.isBitSet(SaveData.coins, 0)));
                this.form.append(this.choices);
                this.form.addCommand(this.confirmCommand);
                this.form.addCommand(this.backCommand);
            }
            break; case 2: {
                this.form = new Form("Đăng kí Tài khoản");
                this.confirmCommand = new Command("Xác nhận", 4, 0);
                this.backCommand = new Command("Quay lại", 3, 1);
                this.mainInput = new TextField("Hãy nhập Tài khoản:", "", 12, 0);
                this.passwordInput = new TextField("Hãy nhập mật khẩu:", "", 12, 65536);
                this.confirmInput = new TextField("Hãy xác nhận mật khẩu:", "", 12, 65536);
                this.referrerInput = new TextField("Hãy nhập người giới thiệu(có thể điền hoặc không):", "", 16, 3);
                this.form.append(this.mainInput);
                this.form.append(this.passwordInput);
                this.form.append(this.confirmInput);
                this.form.append(this.referrerInput);
                this.form.append("Hãy xác nhận Tài khoản và mật khẩu,chỉ có thể do4-12số và chữ hợp thành. ");
                this.form.addCommand(this.confirmCommand);
                this.form.addCommand(this.backCommand);
            }
            break; case 3: {
                this.form = new Form("Đổi mật khẩu");
                this.confirmCommand = new Command("Xác nhận", 4, 0);
                this.backCommand = new Command("Quay lại", 3, 1);
                // The account is prefilled only when the remember bit is set.
                this.mainInput = new TextField("Tài khoản:",
                        GraphicsUtil.isBitSet(SaveData.coins, 0) ? GameScreen2.getInstance().gameData.playerName : "", 12, 0);
                this.passwordInput = new TextField("Nhập mật khẩu cũ:", "", 12, 65536);
                this.newPasswordInput = new TextField("Nhập mật khẩu mới:", "", 12, 65536);
                this.confirmInput = new TextField("Xác nhận mật khẩu mới:", "", 12, 65536);
                this.form.append(this.mainInput);
                this.form.append(this.passwordInput);
                this.form.append(this.newPasswordInput);
                this.form.append(this.confirmInput);
                this.form.addCommand(this.confirmCommand);
                this.form.addCommand(this.backCommand);
            }
            break; case 4: {
                this.form = new Form("Lập Nhân vật");
                this.confirmCommand = new Command("Lập", 4, 0);
                this.backCommand = new Command("Quay lại", 3, 1);
                this.mainInput = new TextField("Hãy nhập nickname Nhân vật bạn muốn Lập：", "", 6, 0);
                this.form.append(this.mainInput);
                this.form.addCommand(this.confirmCommand);
                this.form.addCommand(this.backCommand);
            }
            break; case 5: this.initChatForm(); break;
            case 7: {
                // GameStrings.chatChannelTabs must hold at least six entries, because indexes 0 to
                // 5 are set from bits 11 to 16.
                String[] channelNames = GameStrings.chatChannelTabs;
                this.form = new Form("Thiết lập Chat");
                this.choices = new ChoiceGroup("Kênh:", 2, channelNames, null);
                this.choices.setSelectedIndex(0, GraphicsUtil.isBitSet(SaveData.coins, 11));
                this.choices.setSelectedIndex(1, GraphicsUtil.isBitSet(SaveData.coins, 12));
                this.choices.setSelectedIndex(2, GraphicsUtil.isBitSet(SaveData.coins, 13));
                this.choices.setSelectedIndex(3, GraphicsUtil.isBitSet(SaveData.coins, 14));
                this.choices.setSelectedIndex(4, GraphicsUtil.isBitSet(SaveData.coins, 15));
                this.choices.setSelectedIndex(5, GraphicsUtil.isBitSet(SaveData.coins, 16));
                this.confirmCommand = new Command("Xác nhận", 4, 0);
                this.backCommand = new Command("Quay lại", 3, 1);
                this.form.append("hãy lựa chọn Kênh che ");
                this.form.append(this.choices);
                this.form.addCommand(this.confirmCommand);
                this.form.addCommand(this.backCommand);
            }
            break; case 8: {
                this.form = new Form("Đổi Tên PET");
                this.confirmCommand = new Command("Xác nhận", 4, 0);
                this.backCommand = new Command("Quay lại", 3, 1);
                this.mainInput = new TextField("Hãy đặt tên cho PET:", "", 6, 0);
                this.form.append(this.mainInput);
                this.form.addCommand(this.confirmCommand);
                this.form.addCommand(this.backCommand);
            }
            break; case 10: {
                this.form = new Form("");
                // Both commands carry the same label: confirm is of type OK and back of type BACK,
                // and the popup preselects its third option. Mode 10 has no confirm case, so
                // either command just returns to the canvas.
                this.confirmCommand = new Command("进入", 4, 0);
                this.form.append("欢迎来到狐仙世界!");
                this.choices = new ChoiceGroup("联网方式:", 4, new String[] { "方式一", "方式二", "方式三" }, null);
                this.choices.setSelectedIndex(2, true);
                this.backCommand = new Command("进入", 2, 1);
                this.form.append(this.choices);
                this.form.addCommand(this.confirmCommand);
                this.form.addCommand(this.backCommand);
            }
            break; case 11: {
                // Only the empty form is built here. initMailFields must then add the receiver,
                // title and content fields and the commands that the mode 11 confirm handler
                // reads; it runs after this form is already current.
                this.form = new Form("Gửi Email");
            }
            break; case 12: {
                this.form = new Form("Tên kết nghĩa");
                this.mainInput = new TextField("Nhập tên kết nghĩa!", "", 6, 0);
                this.confirmCommand = new Command("Xác nhận", 4, 0);
                this.backCommand = new Command("Quay lại", 3, 1);
                this.form.addCommand(this.confirmCommand);
                this.form.addCommand(this.backCommand);
                this.form.append(this.mainInput);
                this.form.append(
                        "Người chơi tùy ý nhận và đổi Tên kết nghĩa，nhưng cần trả 3000 vàng. Người chơi có thể Tự đặt Tên kết nghĩa. Độ dài tên kết nghĩa từ 3-6 kí tự");
            }
            break; case 13: {
                this.form = new Form("Gửi bán");
                this.confirmCommand = new Command("Xác nhận", 4, 0);
                this.backCommand = new Command("Quay lại", 3, 1);
                // Quantity is capped at two characters; the currency and duration groups are
                // EXCLUSIVE, and their row indexes are sent.
                this.quantityInput = new TextField("số lượng:", "", 2, 0);
                this.startPriceInput = new TextField("Giá khởi điểm", "", 12, 0);
                this.buyoutPriceInput = new TextField("Giá không mặc cả", "", 12, 0);
                this.choices = new ChoiceGroup("Loại hình tiền ", 1, GameStrings.currencyTypes, null);
                this.choices.setSelectedIndex(1, false);
                this.choices.setSelectedIndex(0, false);
                this.timeChoices = new ChoiceGroup("Thời gian Gửi bán", 1, GameStrings.languageCourseOptions, null);
                this.timeChoices.setSelectedIndex(1, false);
                this.timeChoices.setSelectedIndex(2, false);
                this.timeChoices.setSelectedIndex(3, false);
                this.timeChoices.setSelectedIndex(4, false);
                this.timeChoices.setSelectedIndex(0, false);
                this.form.append(this.quantityInput);
                this.form.append(this.startPriceInput);
                this.form.append(this.buyoutPriceInput);
                this.form.append(this.choices);
                this.form.append(this.timeChoices);
                this.form.addCommand(this.confirmCommand);
                this.form.addCommand(this.backCommand);
            }
            break; case 14: {
                this.form = new Form("Tự đặt");
                this.confirmCommand = new Command("Xác nhận", 4, 0);
                this.backCommand = new Command("Quay lại", 3, 1);
                this.nameInput = new TextField("Tên:", "", 12, 0);
                this.priceInput = new TextField("Giá *~Dưới", "", 9, 0);
                this.levelInput = new TextField("lv*~Dưới", "", 3, 0);
                // Quality rows come from GameStrings.qualityLabels; the selected row index is sent
                // as the quality byte.
                this.choices = new ChoiceGroup("Phẩm chất*~Dưới", 1, GameStrings.qualityLabels, null);
                this.choices.setSelectedIndex(1, false);
                this.choices.setSelectedIndex(2, false);
                this.choices.setSelectedIndex(3, false);
                this.choices.setSelectedIndex(4, false);
                this.choices.setSelectedIndex(5, false);
                this.choices.setSelectedIndex(0, false);
                this.choices.setSelectedIndex(6, false);
                this.form.append(this.nameInput);
                this.form.append(this.priceInput);
                this.form.append(this.levelInput);
                this.form.append(this.choices);
                this.form.addCommand(this.confirmCommand);
                this.form.addCommand(this.backCommand);
            }
            break; case 15: {
                this.form = new Form("đổi tên tài khoản,mật khẩu,Tên Nhân vật");
                this.confirmCommand = new Command("Xác nhận", 4, 0);
                this.backCommand = new Command("Quay lại", 3, 1);
                this.mainInput = new TextField("Tài khoản:", "", 12, 0);
                this.passwordInput = new TextField("mật khẩu:", "", 12, 65536);
                this.newPasswordInput = new TextField("Xác nhận mật khẩu:", "", 12, 65536);
                // The new name field is capped at 6 characters, matching the 2 to 6 check on
                // confirm.
                this.confirmInput = new TextField("Tên mới:", "", 6, 0);
                this.form.append(this.mainInput);
                this.form.append(this.passwordInput);
                this.form.append(this.newPasswordInput);
                this.form.append(this.confirmInput);
                this.form.addCommand(this.confirmCommand);
                this.form.addCommand(this.backCommand);
            }
            break; case 16: {
                this.form = new Form("Trung tâm nạp thẻ");
                this.confirmCommand = new Command("Xác nhận", 4, 0);
                this.backCommand = new Command("Quay lại", 3, 1);
                // All three card fields are NUMERIC, with the value field limited to 4 characters.
                this.mainInput = new TextField("Hãy nhập số thẻ nạp:", "", 24, 2);
                this.passwordInput = new TextField("Hãy nhập mật khẩu thẻ nạp:", "", 24, 2);
                this.newPasswordInput = new TextField("Hãy nhập giá trị thẻ nạp:", "", 4, 2);
                this.form.append(this.mainInput);
                this.form.append(this.passwordInput);
                this.form.append(this.newPasswordInput);
                this.form.addCommand(this.confirmCommand);
                this.form.addCommand(this.backCommand);
            }
            break; case 17: {
                this.form = new Form("Lập bang hội");
                this.confirmCommand = new Command("Xác nhận", 4, 0);
                this.backCommand = new Command("Quay lại", 3, 1);
                this.mainInput = new TextField("Hãy nhập Tên bang hội:", "", 6, 0);
                this.passwordInput = new TextField("Hãy nhập Tông chỉ bang hội:", "", 40, 0);
                this.form.append(this.mainInput);
                this.form.append(this.passwordInput);
                this.form.addCommand(this.confirmCommand);
                this.form.addCommand(this.backCommand);
            }
            break; case 18: {
                this.form = new Form("Phát hành thông báo");
                this.confirmCommand = new Command("Xác nhận", 4, 0);
                this.backCommand = new Command("Quay lại", 3, 1);
                this.mainInput = new TextField("Thông báo bang hội(nhiều nhất 30 chữ):", "", 30, 0);
                this.form.append(this.mainInput);
                this.form.addCommand(this.confirmCommand);
                this.form.addCommand(this.backCommand);
            }
            break; case 19: {
                this.form = new Form("ĐổiTông chỉ");
                this.confirmCommand = new Command("Xác nhận", 4, 0);
                this.backCommand = new Command("Quay lại", 3, 1);
                this.mainInput = new TextField("Tông chỉ bang hội(nhiều nhất 40 chữ):", "", 40, 0);
                this.form.append(this.mainInput);
                this.form.addCommand(this.confirmCommand);
                this.form.addCommand(this.backCommand);
            }
            break; case 20: {
                String[] reportTypes = GameStrings.reportTypes;
                this.form = new Form("Liên hệ GM");
                this.choices = new ChoiceGroup("Hãy lựa chọn loại hình:", 1, reportTypes, null);
                this.mainInput = new TextField("Nhập nội dung(nhỏ hơn 50 kí tự):", "", 50, 0);
                this.confirmCommand = new Command("Xác nhận", 4, 0);
                this.backCommand = new Command("Quay lại", 3, 1);
                this.form.append(this.mainInput);
                this.form.append(this.choices);
                this.form.append(
                        "chú ý: người quản lý game không được yêu cầu Tài khoản và mật khẩu người chơi，.");
                this.form.addCommand(this.confirmCommand);
                this.form.addCommand(this.backCommand);
            }
            break; case 21: {
                this.target = null;
                UiManager.getInstance();
                // The target is looked up afresh each time. Its value must parse as a long or
                // building the field throws, and a null result fails on that same line.
                this.target = (NumberInputScreen) UiManager.findType12Screen();
                this.form = new Form("Thiết lập số lượng");
                this.mainInput = new TextField("Hãy nhập số lượng:",
                        "" + Long.parseLong(this.target.value), 12, 2);
                this.confirmCommand = new Command("Xác nhận", 4, 0);
                this.backCommand = new Command("Quay lại", 3, 1);
                this.form.append(this.mainInput);
                this.form.addCommand(this.confirmCommand);
                this.form.addCommand(this.backCommand);
            }
            break; case 22: {
                this.target = null;
                UiManager.getInstance();
                // Same lookup as mode 21; here the field starts empty and target.value is not
                // read.
                this.target = (NumberInputScreen) UiManager.findType12Screen();
                this.form = new Form("Nhập mật khẩu");
                this.mainInput = new TextField("Hãy nhập 4-12 kí tự mật khẩu:", "", 12, 2);
                this.confirmCommand = new Command("Xác nhận", 4, 0);
                this.backCommand = new Command("Quay lại", 3, 1);
                this.form.append(this.mainInput);
                this.form.append("mật khẩu từ 0-9.");
                this.form.addCommand(this.confirmCommand);
                this.form.addCommand(this.backCommand);
            }
            break; case 23: {
                this.form = new Form("Lĩnh lễ bao");
                // The gift code field accepts up to 99 characters.
                this.mainInput = new TextField("Hãy nhập mã lễ bao:", "", 99, 0);
                this.confirmCommand = new Command("Xác nhận", 4, 0);
                this.backCommand = new Command("Quay lại", 3, 1);
                this.form.append(this.mainInput);
                this.form.addCommand(this.confirmCommand);
                this.form.addCommand(this.backCommand);
            }
        }

        this.form.setCommandListener(this);
        GameCanvas.setCurrent2(this.form);
    }

    /**
     * Acts only while this form is on display and mode is 5; the next test then also requires
     * chatType to be 5, since mode cannot be 0. It keeps the first two items, the input and the
     * channel choice, and appends one "[category]label" line per message of ChatManager channel
     * chatType, from the highest index down.
     */
    private void refreshChatList() {
        if (Display.getDisplay(PGUPMidlet.getMidlet()).getCurrent().equals(this.form) && this.mode == 5
                && (this.mode == chatType || this.mode == 0)) {
            // Deletes at index 2 until two items remain; e.g. a form of 5 items loses 3.
            for (int count = this.form.size(); count > 2; count--) {
                this.form.delete(2);
            }

            ObjectList channel;
            for (int i = (channel = ChatManager.getInstance().channels[chatType]).size - 1; i >= 0; i--) {
                TaggedValue chatMessage = (TaggedValue) ChatManager.getInstance().channels[chatType].get(i);
                this.form.append(
                        "[" + UiConstants.categoryNames[chatMessage.kind] + "]" + chatMessage.label + "\n");
            }
        }
    }

    /**
     * Appends receiver, title and content fields, in that order and prefilled from the arguments,
     * plus confirm and back commands, to the form built by setupForm(11).
     */
    public final void initMailFields(String title, String receiver, String content) {
        this.confirmCommand = new Command("Xác nhận", 4, 0);
        this.backCommand = new Command("Quay lại", 3, 1);
        this.titleInput = new TextField("Hãy nhập Tiêu đề:", title, 6, 0);
        this.receiverInput = new TextField("Hãy nhập người nhận:", receiver, 12, 0);
        this.contentInput = new TextField("Hãy nhập nội dung:", content, 50, 0);
        this.form.append(this.receiverInput);
        this.form.append(this.titleInput);
        this.form.append(this.contentInput);
        this.form.addCommand(this.confirmCommand);
        this.form.addCommand(this.backCommand);
    }

    /**
     * Resets the attachment flag and the emote map and clears chatText before building the input,
     * so every chat form starts empty.
     */
    private void initChatForm() {
        this.hasItemOrPet = false;
        this.emoteMap = null;
        this.emoteMap = new Hashtable();
        this.form = new Form("Cửa sổ Nhập Chat");
        this.confirmCommand = new Command("Gửi", 4, 0);
        chatText = "";
        // A one-target form needs chatType 6, a non-null name and a non-zero id; otherwise a
        // channel choice is built as for any channel.
        if (chatType == 6 && chatTargetName != null && chatTargetId != 0L) {
            this.mainInput = new TextField(
                    "Ngươi đối với" + chatTargetName + "nói:", chatText, 30, 0);
        } else {
            this.mainInput = new TextField("nội dung(ít hơn 30 chữ):", chatText, 30, 0);
            this.choices = new ChoiceGroup("Kênh:", 1, UiConstants.regionNames, null);

            // Preselects the row whose typeIds entry equals chatType; if none matches, no row is
            // selected by this loop.
            for (int i = 0; i < UiConstants.typeIds.length; i++) {
                if (chatType == UiConstants.typeIds[i]) {
                    this.choices.setSelectedIndex(i, true);
                    break;
                }
            }
        }

        // The four extra commands are of type BACK with priorities 1, 2, 4 and 5.
        this.backCommand = new Command("Quay lại", 2, 1);
        this.emoteCommand = new Command("Thêm hình biểu cảm", 2, 2);
        this.itemCommand = new Command("Thêm vật phẩm", 2, 4);
        this.petCommand = new Command("Thêm PET", 2, 5);
        this.form.append(this.mainInput);
        if (chatType == 6 && chatTargetName != null && chatTargetId != 0L) {
            String targetName = chatTargetName;
            if (chatType == 6) {
                chatTargetName.endsWith(targetName);
            }
        } else {
            // Only channel chat gets the channel choice and the history lines.
            this.form.append(this.choices);
            this.refreshChatList();
        }

        this.form.addCommand(this.confirmCommand);
        this.form.addCommand(this.backCommand);
        this.form.addCommand(this.emoteCommand);
        this.form.addCommand(this.itemCommand);
        this.form.addCommand(this.petCommand);
    }

    /**
     * Called on send in mode 5. It cuts chatText at each "*" followed by two digits whose code is
     * found, first in chatHistory, else in emoteMap, and puts the stored text in its place. For
     * example, "a*12b" with history ["*12", S] becomes "a" + S + "b".
     */
    private void expandEmotes() {
        // Put the stored item/pet text in place of its "-1" placeholder
        int placeholderIndex = chatText.indexOf("-1");
        String replacement;
        // Only runs when both the stored text and a "-1" exist; the entry is removed after use.
        // For example, "look -1" with stored text T becomes "look " + T.
        if ((replacement = (String) this.emoteMap.get("-1")) != null && placeholderIndex != -1) {
            String before = chatText.substring(0, placeholderIndex);
            String after = chatText.substring(placeholderIndex + 2, chatText.length());
            chatText = before + replacement + after;
            this.emoteMap.remove("-1");
        }

        // Split the text around "*NN" emote codes, swapping each known code for its stored text
        int segmentStart = 0;
        ObjectList parts = new ObjectList();
        for (int pos = 0; pos < chatText.length(); pos++) {
            if (chatText.startsWith("*", pos)) {
                // Returns pos itself, because startsWith just matched there.
                int starIndex = chatText.indexOf("*", pos);
                if (segmentStart < starIndex) {
                    parts.add(chatText.substring(segmentStart, starIndex));
                }

                // A code needs two digits after the star inside the text, so "*1" at the end or
                // "*ab" is not a code.
                if (chatText.length() > starIndex + 2 && Character.isDigit(chatText.charAt(starIndex + 1))
                        && Character.isDigit(chatText.charAt(starIndex + 2))) {
                    String code = "*" + chatText.charAt(starIndex + 1) + chatText.charAt(starIndex + 2);
                    boolean found = false;
                    int index = 0;

                    // Searches the list from the start, so a code typed twice uses two separate
                    // pairs, earliest first.
                    while (index < this.chatHistory.size) {
                        if (!code.equals((String) this.chatHistory.get(index))) {
                            index++;
                            continue;
                        }

                        // History holds pairs: the code, then its text
                        this.chatHistory.removeAt(index);
                        replacement = (String) this.chatHistory.get(index);
                        this.chatHistory.removeAt(index);
                        found = true;
                        break;
                    }

                    if (!found) {
                        // Falls back to emoteMap and removes the entry, so it is used once.
                        replacement = (String) this.emoteMap.get(code);
                        this.emoteMap.remove(code);
                    }

                    if (replacement != null) {
                        parts.add(replacement);
                        // segmentStart moves past the three-character code and pos to its last
                        // character, which the loop increment then steps over.
                        segmentStart = starIndex + 3;
                        pos = starIndex + 2;
                    }
                }
            }
        }

        // Text after the last replaced code becomes the final part.
        if (segmentStart < chatText.length()) {
            parts.add(chatText.substring(segmentStart, chatText.length()));
        }

        chatText = "";
        for (int i = 0; i < parts.size; i++) {
            chatText = chatText + (String) parts.get(i);
        }

        // Leftover pairs are dropped so they cannot match a later message.
        this.chatHistory.clear();
    }

    /**
     * Inserts "*" plus emoteId into chatText at caretPos. Caret 0 appends at the end, not the
     * start: e.g. "hello" with caret 2 and id "07" gives "he*07llo", and with caret 0 "hello*07".
     * Only two-digit ids are later resolved by expandEmotes. It also updates mainInput, so it must
     * run on the instance whose chat form built that field.
     */
    public final void insertEmoteCode(String emoteText, String emoteId) {
        StringBuffer buffer = new StringBuffer();
        String text = chatText;
        String code = "*" + emoteId;
        if (caretPos == 0) {
            buffer.append(text);
            buffer.append(code);
        } else if (caretPos < text.length()) {
            buffer.append(text.substring(0, caretPos));
            buffer.append(code);
            buffer.append(text.substring(caretPos, text.length()));
        } else {
            buffer.append(text);
            buffer.append(code);
        }

        // The code and its display text, ending with MarkupText.colorTag(0), are stored as one
        // pair for expandEmotes.
        this.chatHistory.add(code);
        this.chatHistory.add(emoteText + MarkupText.colorTag(0));
        chatText = buffer.toString();
        this.mainInput.setString(chatText);
    }

    /**
     * Uses the same caret rule as insertEmoteCode, with the fixed text "-1".
     */
    public final void insertPlaceholder(String itemText) {
        StringBuffer buffer = new StringBuffer();
        String text = chatText;
        String placeholder = "-1";
        if (caretPos == 0) {
            buffer.append(text);
            buffer.append(placeholder);
        } else if (caretPos < text.length()) {
            buffer.append(text.substring(0, caretPos));
            buffer.append(placeholder);
            buffer.append(text.substring(caretPos, text.length()));
        } else {
            buffer.append(text);
            buffer.append(placeholder);
        }

        // The item text plus colorTag(0) is stored under "-1", and the flag then blocks a second
        // attachment.
        this.emoteMap.put(placeholder, itemText + MarkupText.colorTag(0));
        chatText = buffer.toString();
        this.mainInput.setString(chatText);
        this.hasItemOrPet = true;
    }

    /**
     * Shows the error itself and returns true, so callers only return. Text containing "(!" is
     * refused, which covers "(!)", as is any '|', '#', '&' or character code 958. For example,
     * "a&b" and "x(!" give true, while "abc" and an empty string give false.
     */
    private static boolean containsIllegalChars(String text) {
        if (text.indexOf("(!)") == -1 && text.indexOf("(!") == -1) {
            for (int i = 0; i < text.length(); i++) {
                if (text.charAt(i) == 958 || text.charAt(i) == 124 || text.charAt(i) == 35
                        || text.charAt(i) == 38) {
                    GameScreen2.showError("Bao gồm kí tự phi pháp,hãy nhập lại");
                    return true;
                }
            }

            return false;
        } else {
            GameScreen2.showError("Bao gồm kí tự phi pháp,hãy nhập lại");
            return true;
        }
    }
}
