/*
 * Contract for setting the ringer per determinator, checking determinators, clearing, and reading
 * sensor flags.
 */
package unnamed;

	public interface RingerController {
		public void setRinger(final Determinator determinator, final BeepType type, final int maxVolume);
		public boolean isDeterminatorActive(Determinator determinator);
		public boolean isDeterminatorEnabled(Determinator determinator);
		public void clear();
		public int getSensorFlags();
	}
