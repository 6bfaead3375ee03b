/*
 * Stand-in for linphone's org.linphone.core.LinphoneCall (linphone 3.x is not served): one call and
 * the state it is in.
 */
package org.linphone.core;

public class LinphoneCall {

	public enum State {
		Idle, OutgoingInit, OutgoingProgress, Connected, StreamsRunning, Error, CallEnd, CallReleased
	}

	private State state = State.Idle;

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}
}
