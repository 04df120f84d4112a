/*
 * Stand-in for the Cocoa Java bridge (com.apple.cocoa.foundation), which exists only on Mac OS X:
 * only the members the project calls. Property lists are really read, XML and binary.
 */
package com.apple.cocoa.foundation;

import java.io.ByteArrayInputStream;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/** Reads property lists, XML or binary ("bplist00"). */
public class NSPropertyListSerialization {

	/**
	 * The property list the data holds, or null (with the reason in errors[0]) if it holds none.
	 * The format found is put in format[0]: 100 for XML, 200 for binary.
	 */
	public static Object propertyListFromData(NSData data, int options, int[] format, String[] errors) {
		// The options argument is ignored here, and only XML and binary lists are read. Cocoa also
		// honours mutability options and reads the older OpenStep text format, which here fails
		// the XML parse and gives null.
		try {
			byte[] b = data.bytes;
			if (b.length >= 8 && new String(b, 0, 8, "ISO-8859-1").equals("bplist00")) {
				format[0] = 200;
				return new Binary(b).top();
			}
			format[0] = 100;
			SAXReader reader = new SAXReader();
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Element plist = reader.read(new ByteArrayInputStream(b)).getRootElement();
			return xml((Element) plist.elements().get(0));
		} catch (Exception e) {
			if (errors != null && errors.length > 0)
				errors[0] = String.valueOf(e);
			return null;
		}
	}

	private static Object xml(Element e) {
		String name = e.getName();
		if ("dict".equals(name)) {
			NSDictionary dict = new NSDictionary();
			List children = e.elements();
			for (int i = 0; i + 1 < children.size(); i += 2)
				dict.map.put(((Element) children.get(i)).getText(), xml((Element) children.get(i + 1)));
			return dict;
		}
		if ("array".equals(name)) {
			// Arrays come back as ArrayList here (binary ones too), data as byte[] and dates as
			// java.util.Date, where the Cocoa bridge gives NSArray, NSData and NSDate.
			ArrayList list = new ArrayList();
			for (Iterator iter = e.elementIterator(); iter.hasNext();)
				list.add(xml((Element) iter.next()));
			return list;
		}
		if ("integer".equals(name))
			return Long.valueOf(e.getTextTrim());
		if ("real".equals(name))
			return Double.valueOf(e.getTextTrim());
		if ("true".equals(name) || "false".equals(name))
			return Boolean.valueOf(name);
		if ("date".equals(name))
			return Date.from(Instant.parse(e.getTextTrim()));
		if ("data".equals(name))
			return Base64.getMimeDecoder().decode(e.getText().trim());
		return e.getText();
	}

	/** A binary property list: objects found through the offset table its trailer points to. */
	private static class Binary {
		private byte[] b;
		private int offsetSize;
		private int refSize;
		private long[] offsets;
		private long top;

		Binary(byte[] b) {
			this.b = b;
			int t = b.length - 32;
			offsetSize = b[t + 6];
			refSize = b[t + 7];
			offsets = new long[(int) number(t + 8, 8)];
			top = number(t + 16, 8);
			long table = number(t + 24, 8);
			for (int i = 0; i < offsets.length; i++)
				offsets[i] = number((int) table + i * offsetSize, offsetSize);
		}

		Object top() throws Exception {
			return object(top);
		}

		private long number(int pos, int size) {
			long n = 0;
			for (int i = 0; i < size; i++)
				n = (n << 8) | (b[pos + i] & 0xFF);
			return n;
		}

		private Object object(long ref) throws Exception {
			int pos = (int) offsets[(int) ref];
			int marker = b[pos] & 0xFF;
			int type = marker >> 4;
			int info = marker & 0x0F;
			if (type == 0)
				return info == 8 ? Boolean.FALSE : info == 9 ? Boolean.TRUE : null;
			if (type == 1)
				return Long.valueOf(number(pos + 1, 1 << info));
			if (type == 2)
				return Double.valueOf(info == 2 ? Float.intBitsToFloat((int) number(pos + 1, 4)) : Double.longBitsToDouble(number(pos + 1, 8)));
			if (type == 3)
				return new Date(978307200000L + (long) (Double.longBitsToDouble(number(pos + 1, 8)) * 1000));
			int count = info;
			int start = pos + 1;
			if (info == 0x0F) {
				int size = 1 << (b[pos + 1] & 0x0F);
				count = (int) number(pos + 2, size);
				start = pos + 2 + size;
			}
			if (type == 4) {
				byte[] data = new byte[count];
				System.arraycopy(b, start, data, 0, count);
				return data;
			}
			if (type == 5)
				return new String(b, start, count, "US-ASCII");
			if (type == 6)
				return new String(b, start, count * 2, "UTF-16BE");
			if (type == 0xA) {
				ArrayList list = new ArrayList();
				for (int i = 0; i < count; i++)
					list.add(object(number(start + i * refSize, refSize)));
				return list;
			}
			if (type == 0xD) {
				NSDictionary dict = new NSDictionary();
				for (int i = 0; i < count; i++)
					dict.map.put(object(number(start + i * refSize, refSize)),
							object(number(start + (count + i) * refSize, refSize)));
				return dict;
			}
			throw new Exception("Property list object not supported: " + Integer.toHexString(marker));
		}
	}
}
