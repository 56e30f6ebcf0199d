package jpcap;

/**
 * Stand-in for the Jpcap 0.7 class of this name: the link-layer header of a packet.
 */
public abstract class DatalinkPacket {
}
