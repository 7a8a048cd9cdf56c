package com.netaphor.snmp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.snmp4j.PDUv1;
import org.snmp4j.asn1.BER;
import org.snmp4j.asn1.BERInputStream;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.SMIConstants;

/**
 * Stand-in for the com.netaphor.snmp Message: the BER form of a whole SNMP message
 * (version, community, PDU). Encoding and decoding are done by snmp4j.
 */
public class Message
{
	private byte[] data;

	/** An empty message. */
	public Message()
	{
	}

	/** Sets the BER bytes of a message (the first len bytes of data). */
	public void setData(byte[] data, int len)
	{
		this.data = new byte[len];
		System.arraycopy(data, 0, this.data, 0, len);
	}

	/** The BER bytes of the message. */
	public byte[] getData()
	{
		return data;
	}

	/**
	 * Decodes the bytes set by setData.
	 *
	 * @param version receives the version
	 * @param community receives the community
	 * @return the PDU
	 * @throws IOException when the bytes are no SNMP message
	 */
	public PDU decode(Integer32 version, OctetString community) throws IOException
	{
		BERInputStream in = new BERInputStream(ByteBuffer.wrap(data));
		BER.MutableByte type = new BER.MutableByte();
		BER.decodeHeader(in, type);
		if (type.getValue() != BER.SEQUENCE)
		{
			throw new IOException("Not an SNMP message");
		}
		org.snmp4j.smi.Integer32 ver = new org.snmp4j.smi.Integer32();
		ver.decodeBER(in);
		org.snmp4j.smi.OctetString com = new org.snmp4j.smi.OctetString();
		com.decodeBER(in);
		version.setValue(ver.getValue());
		community.setValue(com.getValue());
		in.mark(2);
		int tag = in.read();
		in.reset();
		org.snmp4j.PDU pdu = (tag == (org.snmp4j.PDU.V1TRAP & 0xff)) ? new PDUv1() : new org.snmp4j.PDU();
		pdu.decodeBER(in);
		return fromSnmp4j(pdu);
	}

	/**
	 * Encodes a PDU with the version and community of a target; getData then gives the bytes.
	 *
	 * @param pdu the PDU
	 * @param target version and community
	 * @throws IOException on encoding failure
	 */
	public void encode(PDU pdu, CommunityTarget target) throws IOException
	{
		org.snmp4j.PDU p = toSnmp4j(pdu);
		org.snmp4j.smi.Integer32 ver = new org.snmp4j.smi.Integer32(target.getVersion());
		org.snmp4j.smi.OctetString com = target.getCommunity();
		int length = ver.getBERLength() + com.getBERLength() + p.getBERLength();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BER.encodeHeader(out, BER.SEQUENCE, length);
		ver.encodeBER(out);
		com.encodeBER(out);
		p.encodeBER(out);
		data = out.toByteArray();
	}

	/** The snmp4j form of a PDU. */
	static org.snmp4j.PDU toSnmp4j(PDU pdu)
	{
		org.snmp4j.PDU p;
		if (pdu instanceof TrapPDU)
		{
			TrapPDU trap = (TrapPDU) pdu;
			PDUv1 v1 = new PDUv1();
			v1.setType(org.snmp4j.PDU.V1TRAP);
			v1.setEnterprise(trap.getEnterprise());
			if (trap.getAgentAddress() != null)
			{
				v1.setAgentAddress(new IpAddress(trap.getAgentAddress().getHost()));
			}
			v1.setGenericTrap(trap.getGenericTrapType().getValue());
			v1.setSpecificTrap(trap.getSpecificTrapType().getValue());
			p = v1;
		}
		else
		{
			p = new org.snmp4j.PDU();
			p.setType(pdu.type);
		}
		for (VariableBinding vb : pdu.bindings)
		{
			p.add(new org.snmp4j.smi.VariableBinding(vb.getOid(), toSnmp4j(vb.getVariable())));
		}
		return p;
	}

	private static org.snmp4j.smi.Variable toSnmp4j(Variable v)
	{
		if (v instanceof OtherVariable)
		{
			return ((OtherVariable) v).value;
		}
		if (v instanceof org.snmp4j.smi.Variable)
		{
			return (org.snmp4j.smi.Variable) v;
		}
		return Null.instance;
	}

	private static PDU fromSnmp4j(org.snmp4j.PDU p)
	{
		PDU pdu;
		if (p instanceof PDUv1)
		{
			PDUv1 v1 = (PDUv1) p;
			TrapPDU trap = new TrapPDU();
			trap.setEnterprise(new OID(v1.getEnterprise().toDottedString()));
			trap.setAgentAddress(new GenericAddress(v1.getAgentAddress().toString()));
			trap.setGenericTrapType(new Integer32(v1.getGenericTrap()));
			trap.setSpecificTrapType(new Integer32(v1.getSpecificTrap()));
			pdu = trap;
		}
		else
		{
			pdu = new PDU();
			pdu.type = p.getType();
		}
		for (org.snmp4j.smi.VariableBinding vb : p.getVariableBindings())
		{
			VariableBinding b = new VariableBinding();
			b.setOid(new OID(vb.getOid().toDottedString()));
			b.setVariable(fromSnmp4j(vb.getVariable()));
			pdu.append(b);
		}
		return pdu;
	}

	private static Variable fromSnmp4j(org.snmp4j.smi.Variable v)
	{
		switch (v.getSyntax())
		{
			case SMIConstants.SYNTAX_INTEGER:
				return new Integer32(v.toInt());
			case SMIConstants.SYNTAX_OCTET_STRING:
				OctetString s = new OctetString();
				s.setValue(((org.snmp4j.smi.OctetString) v).getValue());
				return s;
			case SMIConstants.SYNTAX_OBJECT_IDENTIFIER:
				return new OID(((org.snmp4j.smi.OID) v).toDottedString());
			case SMIConstants.SYNTAX_TIMETICKS:
				TimeTicks t = new TimeTicks();
				t.setValue(v.toLong());
				return t;
			case SMIConstants.SYNTAX_UNSIGNED_INTEGER32:
				UnsignedInteger32 u = new UnsignedInteger32();
				u.setValue(v.toLong());
				return u;
			default:
				return new OtherVariable(v);
		}
	}
}
