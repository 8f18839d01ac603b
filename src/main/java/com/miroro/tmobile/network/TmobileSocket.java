/*
 * A concrete socket whose own callbacks do nothing, so received frames and events reach only the
 * registered listeners.
 */
package com.miroro.tmobile.network;

import com.miroro.tmobile.TMobile;

import java.io.IOException;
import java.nio.channels.Selector;

public class TmobileSocket extends AbstractSocket {

	public TmobileSocket(final TMobile globalContext) {
		super(globalContext);
	}

	@Override
	public void onReceive(AbstractSocket abstractSocket, ProtocolMessage protocolMessage) {

	}

	@Override
	public void onConnect(AbstractSocket abstractSocket) {

	}

	@Override
	public void onThrow(AbstractSocket abstractSocket, Throwable th) {
	}

	@Override
	public void onClose(AbstractSocket abstractSocket) {
	}

	/**
	 * select() blocks until a registered channel is ready and returns how many are. An IOException
	 * or a RuntimeException gives 0.
	 */
	@Override
	public int onSelect(AbstractSocket abstractSocket, Selector selector) {
		try {
			return selector.select();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException re){
			
		}
		return 0;
	}

}
