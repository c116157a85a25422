package com.valtetro.android.widgets;

/**Responsibility: listen for state changes during image flip.*/
public interface FlipListener {

	/**Called when the progress ring reaches one of the {@link State2} states.
	 * @param state The identifier of the state encountered.*/
	void onStateChanged(int state);
	
	/**
	 * Holds the int state codes passed to onStateChanged.
	 */
	public final static class State2 {
		//ring is halfway round
		public final static int STATE_FRONT = 1;
		//ring is nearly complete
		public final static int STATE_BACK = 2;
		private static final int[] VALUES = new int[] {STATE_FRONT,STATE_BACK};
	}
	
}
