/*
 * Builds and parses one frame. The string constructor encodes a message for sending with toBytes.
 * The byte constructor takes a received frame after its first 5 bytes, and toString decodes it.
 * The ticks, a time in milliseconds, are written into the frame and passed to AES on both sides.
 */
package com.miroro.tmobile.network;

import java.nio.ByteBuffer;
import java.util.Date;

//쓰리콜 프로토콜 형식: [0x01(SOH 1byte) | packetSize(4bytes) | ticks(8bytes) | data length(4bytes) | data]
public class ProtocolMessage {

    private final byte SOH = 1; //first byte
    private long mTicks; //8bytes
    private int mDataLength;
    private int mMessageLength;
    private byte[] mData;

    public ProtocolMessage(String msg){
        mTicks = (new Date()).getTime();

        try{
            mData = (new AES(Long.toString(mTicks))).encryptToBase64(msg).getBytes();
            mDataLength = mData.length;
            // This is the total frame size, so 20 data bytes give 37.
            mMessageLength = mData.length + 1 + 4 + 8 + 4;
        }catch(Exception e){}
    }

    public ProtocolMessage(byte[] data){
        // Reads the fields in order: 8-byte ticks, 4-byte data length, then that many data bytes.
        ByteBuffer b = ByteBuffer.wrap(data);
        mTicks = b.getLong();
        mDataLength = b.getInt();

        mData = new byte[mDataLength];
        b.get(mData);
    }

    public byte[] toBytes()
    {
        ByteBuffer b = ByteBuffer.allocate(mMessageLength);
        b.put(SOH);
        b.putInt(mMessageLength);
        b.putLong(mTicks);
        b.putInt(mDataLength);
        b.put(mData);
        return b.array();
    }

    @Override
    public String toString()
    {
        String ret = null;
        try
        {
            ret = (new AES(Long.toString(mTicks))).decryptFromBase64(new String(mData));
        } catch (Exception e) {

        }
        return ret;
    }
}
