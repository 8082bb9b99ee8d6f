/*
 * Asks the user, through ReportMessage option lists, whether to refresh refraction delay times,
 * open the picks dialog or edit pick columns, and carries out the chosen action. The static
 * enabled flag gates every action. The constructor sets that flag from the shared parameter tree,
 * and getInstance creates one shared instance on first call. refreshDelayTime and refreshPicks
 * first initialize RefractionContext and read the shot count from its delay-time calculator. The
 * count decides which options are offered. Captions and option keys come from a static string
 * table built when the class loads.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.DelayTime.DelayTimeManager;
import com.BrasaLin.Windows.Refraction.DelayTime.DataMode;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeDialog2;
import com.BrasaLin.Windows.Refraction.Picking.PickColumnsDialog;
import com.BrasaLin.Windows.Shared.ReportMessage;
import com.BrasaLin.Windows.Shared.ReportMessage.MessageBuilder;

public class RefractionController {

	/**
	 * Message accumulator owned by this instance; StatusLog explains how appends and finishes
	 * interact.
	 */
	protected StatusLog log = new StatusLog();

	/**
	 * Static, so it is shared by all instances; each construction overwrites it, which changes the
	 * gate for every later call to the three actions.
	 */
	public static boolean enabled = true;

	public void onRefresh() {

	}

	/**
	 * Creates the instance lazily on first call; any exception is printed and null is returned
	 * instead of being thrown to the caller.
	 */
	public static RefractionController getInstance() {
		try {
			try {
				if (instance == null) {
					instance = new RefractionController();
				}

			} catch (Exception e) {
				throw unwrap(e);
			}
			return instance;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Zero or negative shot counts return silently, so the prompt appears only when there is
	 * delay-time data to update.
	 */
	public void refreshDelayTime() {
		try {
			if (!enabled) {
				return;
			}

			RefractionContext.initialize();
			DelayTimeCalculator dly = RefractionContext.getDelayTimeData().getCalculator();
			int numberOfShots = dly.getShotCount();

			if (numberOfShots < 1) {
				return;
			}

			MessageBuilder builder = new MessageBuilder();
			builder.addOption(strings[1], strings[17], strings[2]);
			builder.addOption("", null, strings[12]);
			ReportMessage dialogResult = new ReportMessage(null, null, strings[1], builder);
			// The choice is compared case-insensitively with the key of the first option; choosing
			// the blank option, or anything else, leaves the delay times untouched.
			if (dialogResult.choice.equalsIgnoreCase(strings[2])) {
				DelayTimeManager dlyManager = DelayTimeManager.getInstance();
				dlyManager.update();
			}
		}

		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	private static final String[] strings;
	static RefractionController instance;

	/**
	 * Unlike refreshDelayTime, this still prompts with zero shots. The first option's description
	 * switches between strings[14] and strings[3], and the update option is added only when at
	 * least one shot exists. Example: a count of 0 offers just the picks-dialog option and the
	 * blank one.
	 */
	public void refreshPicks() {
		try {
			if (!enabled) {
				return;
			}

			RefractionContext.initialize();
			DelayTimeCalculator dly = RefractionContext.getDelayTimeData().getCalculator();
			int numberOfShots = dly.getShotCount();

			MessageBuilder builder = new MessageBuilder();
			builder.addOption(strings[13],
					  numberOfShots < 1 ? strings[14] : strings[3], strings[4]);
			if (numberOfShots >= 1) {
				builder.addOption(strings[10], strings[11], strings[8]);


			}
			builder.addOption("", null, strings[0]);
			ReportMessage dialogResult = new ReportMessage(strings[16], null, strings[1], builder);
			// These are two independent if checks rather than else-if. Choice strings[4] opens
			// DelayTimeDialog2 in Picks mode; choice strings[8] runs the manager update.
			if (dialogResult.choice.equalsIgnoreCase(strings[4])) {
				new DelayTimeDialog2(DataMode.DataKind.Picks, false);
			}
			if (dialogResult.choice.equalsIgnoreCase(strings[8])) {
				DelayTimeManager dlyManager = DelayTimeManager.getInstance();
				dlyManager.update();
			}
		}

		catch (Exception e) {
			ExceptionMonitor.add(e);
		}

	}

	/**
	 * Inserts promptFilter into the format pattern strings[7] for the option text. On the matching
	 * choice it shows PickColumnsDialog with that filter. PicksChanged is broadcast only if the
	 * dialog's done flag is set afterwards, so a dialog left undone notifies no listeners.
	 */
	public void applyPickFilter(String promptFilter) {
		try {
			if (!enabled) {
				return;
			}
			MessageBuilder builder = new MessageBuilder();
			builder.addOption(strings[9], String.format(strings[7],
												promptFilter),
					  strings[6]);
			builder.addOption("", null, strings[12]);
			ReportMessage dialogResult = new ReportMessage(null, null, strings[15], builder);
			if (dialogResult.choice.equalsIgnoreCase(strings[6])) {

				PickColumnsDialog dlg = PickColumnsDialog.getInstance();
				dlg.showDialog(promptFilter);
				if (dlg.done) {
					Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
				}
				return;

			}

		}

		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Reads the gate under key strings[5] with a default of true; if the lookup throws, the trace
	 * is printed and enabled keeps its previous value.
	 */
	protected RefractionController() {
		try {
			enabled = SharedApplicationData.singleton().getParameterTree().bool_get(strings[5],
					true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static Exception unwrap(Exception e) {
		return e;
	}

	/**
	 * Accumulates text across calls. dirty means the last message was finished, so the next append
	 * or finish first resets the text to the strings[0] prefix. These indices refer to StatusLog's
	 * own table, not the controller's.
	 */
	protected class StatusLog {
		protected String text = strings[4];
		protected boolean dirty = true;

		public void reset() {
			this.text = strings[0];
			this.dirty = false;
		}

		public String finish() {
			if (this.dirty) {
				this.reset();
			}

			this.text += strings[5];
			this.dirty = true;
			return this.text;
		}

		/**
		 * Example on a new log: append("a", false) resets, builds strings[0]+"a"+strings[2] and
		 * returns strings[1]. Then append("b", true) adds "b"+strings[2], and finish adds
		 * strings[5], sets dirty and returns the whole text. Only a finishing call returns the
		 * text; a thrown exception returns strings[3].
		 */
		public String append(String message, boolean finish) {
			try {
				try {
					if (this.dirty) {
						this.reset();
					}
				} catch (Exception e) {
					throw unwrap(e);
				}

				this.text += message + strings[2];
				if (finish) {
					return this.finish();
				} else {
					return strings[1];
				}
			} catch (Exception e) {
				e.printStackTrace();
				return strings[3];
			}
		}

		private static Exception unwrap(Exception e) {
			return e;
		}

		private static final String[] strings;

		static {
			// Fills the six-entry table chunk by chunk; the character just before each chunk gives
			// that chunk's length. Each character is XORed with key ^ mask, where mask cycles
			// through seven values by index mod 7. When the first block runs out, the code moves
			// to a second block with its own starting length. Setting segment to 0 makes later
			// chunks use the second key until that block ends.
			String[] decoded = new String[6];
			int count = 0;
			String encoded = "";
			int length = encoded.length();
			char chunkLength = 6;
			int position = -1;

			outer:
			while (true) {
				int key = 28;
				String chunk = encoded.substring(++position, Math.min(position + chunkLength, encoded.length()));
				int segment = -1;

				while (true) {
					char[] chars = chunk.toCharArray();

					for (int index = 0; index < chars.length; index++) {
						int mask;
						switch (index % 7) {
						case 0:
							mask = 27;
							break;
						case 1:
							mask = 33;
							break;
						case 2:
							mask = 6;
							break;
						case 3:
							mask = 113;
							break;
						case 4:
							mask = 86;
							break;
						case 5:
							mask = 45;
							break;
						default:
							mask = 97;
							break;
						}
						chars[index] = (char) (chars[index] ^ (key ^ mask));
					}

					String value = new String(chars).intern();

					switch (segment) {
					case 0:
						decoded[count++] = value;
						if ((position += chunkLength) < length) {
							chunkLength = encoded.charAt(position);
							break;
						}
						break outer;
					default:
						decoded[count++] = value;
						if ((position += chunkLength) < length) {
							chunkLength = encoded.charAt(position);
							continue outer;
						}
						// switch to the second encoded block
						encoded = "";
						length = encoded.length();
						chunkLength = '\r';
						position = -1;
						break;
					}

					key = 30;
					chunk = encoded.substring(++position, Math.min(position + chunkLength, encoded.length()));
					segment = 0;
				}
			}

			strings = decoded;
		}
	}

	static {
		// Sets the gate to true and clears the instance at class load; a later construction
		// replaces enabled with the parameter value.
		enabled = true;
		instance = null;
	}

	static {
		// Uses the same two-block chunked XOR scheme as StatusLog, with its own keys and masks. It
		// fills the 18 entries used as dialog captions, option keys and the parameter key.
		String[] decoded = new String[18];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		char chunkLength = 7;
		int position = -1;

		outer:
		while (true) {
			int key = 60;
			String chunk = encoded.substring(++position, Math.min(position + chunkLength, encoded.length()));
			int segment = -1;

			while (true) {
				char[] chars = chunk.toCharArray();

				for (int index = 0; index < chars.length; index++) {
					int mask;
					switch (index % 7) {
					case 0:
						mask = 13;
						break;
					case 1:
						mask = 117;
						break;
					case 2:
						mask = 95;
						break;
					case 3:
						mask = 28;
						break;
					case 4:
						mask = 3;
						break;
					case 5:
						mask = 45;
						break;
					default:
						mask = 30;
						break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}

				String value = new String(chars).intern();

				switch (segment) {
				case 0:
					decoded[count++] = value;
					if ((position += chunkLength) < length) {
						chunkLength = encoded.charAt(position);
						break;
					}
					break outer;
				default:
					decoded[count++] = value;
					if ((position += chunkLength) < length) {
						chunkLength = encoded.charAt(position);
						continue outer;
					}
					// switch to the second encoded block
					encoded = "";
					length = encoded.length();
					chunkLength = 'K';
					position = -1;
					break;
				}

				key = 120;
				chunk = encoded.substring(++position, Math.min(position + chunkLength, encoded.length()));
				segment = 0;
			}
		}

		strings = decoded;
	}
}
