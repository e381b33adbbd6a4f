/*
 * PaymentJobs: recharge (jobs.md J35): buying yuanbao (screen 32, 11145) and recharging with a phone card
 * (screen 33, 11146, card types 10273). 10270/10271 (the client only opens screen 32 for them) are not sent.
 *
 * THIS IS A STAND-IN FOR THE PAYMENT PROVIDER. No real payment can be made here, so the provider's check answers
 * "not paid" for every request. Nothing in the server's start, its settings or the other stand-ins changes that:
 * PAID is false and only a test's own call may set it to true, to reach the branch that credits a paid recharge.
 *
 * Reached from the help list ("S:510007&16", "&17"), the mall's "Nap" ("S:511145") and "S:511146".
 * Requests: 11145 [Str account message, int amount, Str notice, Str lastError];
 *           11146 [Str account message, int 10, Str notice, Str lastError, Str pin, Str serial, Str cardType].
 */
import java.io.IOException;
import java.util.*;

public class PaymentJobs implements GameServer.Area {
	/** The payment provider's answer. Stays false: only a test may set it. */
	static boolean PAID = false;

	static final int[] AMOUNTS = {100, 200, 300, 500, 1000, 2000, 3000, 5000}; // screen 32's choices, in yuanbao
	static final String[] CARD_TYPES = {"VINA", "MOBI", "VT", "GATE", "VTC", "ZING"};
	static final int CARD_YUANBAO = 100; // the provider tells a card's value; the stand-in's cards are all 10 000 dong = 100 yuanbao

	/** Recharge requests seen: {character, what, result}. */
	static final List<String[]> REQUESTS = new ArrayList<>();

	/** The stand-in provider: whether the payment for this request went through. */
	static boolean providerConfirms(String what) {
		// The request text is ignored and every request gets the same answer, PAID; while PAID
		// stays false, settle records the request as unpaid and credits nothing.
		return PAID;
	}

	/** 11145 [Str notice] opens screen 32; 10272 [byte n {Str name, byte kind, int value, Str detail}] names its 8 rows. */
	static void openRecharge(GameServer.Session s) {
		s.send(new GameServer.Msg(11145).str("1 Nguy\u00ean = 100 Nguy\u00ean B\u1ea3o")); // the notice the screen sends back
		GameServer.Msg m = new GameServer.Msg(10272).b(AMOUNTS.length);
		for (int a : AMOUNTS) m.str(a + " nguy\u00ean b\u1ea3o - " + String.format("%,d", a * 100).replace(',', '.') + "\u0111").b(0).i(a).str("");
		s.send(m);
	}

	static void openCard(GameServer.Session s) {
		s.send(new GameServer.Msg(11146));
		GameServer.Msg m = new GameServer.Msg(10273).b(CARD_TYPES.length);
		for (int i = 0; i < CARD_TYPES.length; i++) m.i(i).str(CARD_TYPES[i]);
		s.send(m.b(0).s(0));
	}

	public boolean command(GameServer.Session s, int type, String cmd) {
		if (s.role == null) return false;
		if (type == 11145) openRecharge(s);
		else if (type == 11146) openCard(s);
		else return false;
		return true;
	}

	public boolean handle(GameServer.Session s, int type, GameServer.In in) throws IOException {
		if (s.role == null || type != 11145 && type != 11146) return false;
		in.str();
		int amount = in.in.readInt();
		in.str();
		in.str();
		if (type == 11145) {
			if (Arrays.stream(AMOUNTS).noneMatch(a -> a == amount)) {
				s.warn("S\u1ed1 nguy\u00ean b\u1ea3o kh\u00f4ng h\u1ee3p l\u1ec7"); // not one of the amounts
				return true;
			}
			settle(s, amount + " nguy\u00ean b\u1ea3o", amount);
			return true;
		}
		String pin = in.str().trim(), serial = in.str().trim(), cardType = in.str().trim();
		if (!Arrays.asList(CARD_TYPES).contains(cardType)) {
			s.warn("Lo\u1ea1i th\u1ebb kh\u00f4ng h\u1ee3p l\u1ec7"); // unknown card type
		} else if (!pin.matches("[0-9]{4,24}") || !serial.matches("[0-9A-Za-z]{4,24}")) {
			s.warn("S\u1ed1 th\u1ebb ho\u1eb7c m\u00e3 th\u1ebb kh\u00f4ng \u0111\u00fang"); // wrong card number or code
		} else {
			settle(s, "th\u1ebb " + cardType + " " + serial, CARD_YUANBAO);
		}
		return true;
	}

	/** Asks the provider; credits the yuanbao only when it confirms the payment. */
	static void settle(GameServer.Session s, String what, int yuanbao) {
		boolean paid = providerConfirms(what);
		REQUESTS.add(new String[] {s.role.name, what, paid ? "paid" : "unpaid"});
		if (!paid) {
			s.box("Giao d\u1ecbch " + what + " ch\u01b0a \u0111\u01b0\u1ee3c thanh to\u00e1n, kh\u00f4ng c\u1ed9ng nguy\u00ean b\u1ea3o."); // not paid, nothing credited
			return;
		}
		EconomyJobs.Purse p = EconomyJobs.purse(s.role);
		p.yuanbao += yuanbao;
		s.send(EconomyJobs.money(p));
		s.send(new GameServer.Msg(10001).b(1).str("N\u1ea1p th\u00e0nh c\u00f4ng " + yuanbao + " nguy\u00ean b\u1ea3o")); // recharged
	}
}
