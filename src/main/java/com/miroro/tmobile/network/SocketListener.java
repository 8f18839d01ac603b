package com.miroro.tmobile.network;

import java.nio.channels.Selector;

//소켓 리스너
public interface SocketListener {

	/**
	 * 연결 수신 이벤트
	 * @param abstractSocket 이벤트가 발생한 소켓
	 * @param protocolMessage 수신된 메시지
	 */
	public void onReceive(AbstractSocket abstractSocket, ProtocolMessage protocolMessage);

	/**
	 * 연결 성공 이벤트
	 * @param abstractSocket 이벤트가 발생한 소켓
	 */
	public void onConnect(AbstractSocket abstractSocket);
	
	/**
	 * 예외 처리 이벤트
	 * @param abstractSocket 이벤트가 발생한 소켓
	 * @param th 예외 
	 */
	public void onThrow(AbstractSocket abstractSocket, Throwable th);

	/**
	 * 연결 해제 이벤트
	 * @param abstractSocket 이벤트가 발생한 소켓
	 */
	public void onClose(AbstractSocket abstractSocket);
	
	/**
	 * Socket의 InputStream에 수신된 data가 있을 경우 발생하는 이벤트
	 * @param abstractSocket 이벤트가 발생한 소켓
	 * @param selector 등록된 Channel들
	 * @return 발생한 이벤트의 수
	 */
	public int onSelect(AbstractSocket abstractSocket, Selector selector);
	
}
