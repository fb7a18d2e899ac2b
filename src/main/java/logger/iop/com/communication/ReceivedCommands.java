/*
 * Decodes Bluetooth GATT characteristic values that a logger device reports or confirms as
 * written, and forwards each decoded value as text to every callback registered in
 * CommunicationService.mCallbacks. parseRecievedCharacteristic picks a decoder by the lowercase
 * UUID string. Any UUID it does not list falls through to parseChannelCharacteristic. That method
 * first fills CommunicationService.ChannelList from channel declarations, then routes channel
 * content to the matching Channel. parseWritenCharacteristic handles write confirmations for a
 * smaller set of UUIDs and ignores the rest. The channel list and callback list are static in
 * CommunicationService and shared by every instance, so channel declarations must arrive before
 * the content that refers to them.
 */
package logger.iop.com.communication;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.RemoteException;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import logger.iop.com.models.Channel;
import logger.iop.com.models.FSMBundle;
import logger.iop.com.models.RealTimeMeasurement;
import logger.iop.com.utils.BCD;

/**
 * Keeps no per-instance state; the only mutable data it touches is the static id counter and the
 * static lists in CommunicationService, so several instances act on the same data.
 */
public class ReceivedCommands {
	/**
	 * Static, so shared by all instances; incremented once for each channel added in
	 * parseChannelCharacteristic.
	 */
	static int id=1;
	private static final String TAG = ReceivedCommands.class.getName();

	/**
	 * Each case decodes the raw bytes in the layout its UUID uses, logs the result and, in most
	 * cases, broadcasts it as a String; a case that throws on a short value stops before its
	 * broadcast begins.
	 */
	public void parseRecievedCharacteristic(BluetoothGattCharacteristic characteristic) {
		// UUID.toString produces lowercase hex, so every case label must be written in lowercase
		// or it never matches and the value falls to the default branch.
		switch (characteristic.getUuid().toString()) {
		// get all general string informations from devices
		case "223c590b-00b5-45fb-a220-000100000002": {
			// getIntValue reads little-endian, so bytes {0x02, 0x01} give 258. This capability is
			// only logged and no callback is notified.
			int capability = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0);
			Log.e(TAG,
					"parseRecievedCharacteristic UUID " + characteristic.getUuid() + " CAPABILITY " + capability);
			break;

		}
		case "223c590b-00b5-45fb-a220-000100010010": {
			// arrayToString stops at the first NUL, so a fixed-size field padded with zero bytes
			// yields just its text.
			String modelName = arrayToString(characteristic.getValue());
			Log.e(TAG,
					"parseRecievedCharacteristic UUID " + characteristic.getUuid() + " MODEL_NAME " + modelName);

			// beginBroadcast returns the number of registered callbacks and must be paired with
			// finishBroadcast before the next beginBroadcast, which is why every case closes its
			// loop with finishBroadcast. Counting N down to 0 visits indices N-1 through 0; with
			// no callbacks the loop body never runs.
			int N = CommunicationService.mCallbacks.beginBroadcast();
			Log.e(TAG, "N = " + N);
			while (N > 0) {
				N--;
				try {
					// Catching RemoteException per callback lets the remaining listeners still
					// receive the value when one of them fails.
					CommunicationService.mCallbacks.getBroadcastItem(N).modelNameReceived(modelName);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			CommunicationService.mCallbacks.finishBroadcast();
			break;
		}
		case "223c590b-00b5-45fb-a220-000100020004": {
			// The unsigned 32-bit value is held in a Java int, so values above 0x7FFFFFFF appear
			// negative in the decimal string sent on.
			int mn = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0);
			Log.e(TAG,
					"parseRecievedCharacteristic UUID " + characteristic.getUuid() + " MODEL_NUMBER " + mn);
			int nbr = CommunicationService.mCallbacks.beginBroadcast();
			Log.e(TAG, "N = " + nbr);
			while (nbr > 0) {
				nbr--;
				try {
					CommunicationService.mCallbacks.getBroadcastItem(nbr).modelNumberReceived(mn + "");
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			CommunicationService.mCallbacks.finishBroadcast();

			break;

		}
		case "223c590b-00b5-45fb-a220-000100030020": {
			String comment = arrayToString(characteristic.getValue());
			Log.e(TAG,
					"parseRecievedCharacteristic UUID " + characteristic.getUuid() + " COMMENT " + comment);
			int N = CommunicationService.mCallbacks.beginBroadcast();
			Log.e(TAG, "N = " + N);
			while (N > 0) {
				N--;
				try {
					CommunicationService.mCallbacks.getBroadcastItem(N).commentReceived(comment);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			CommunicationService.mCallbacks.finishBroadcast();
			break;
		}
		case "223c590b-00b5-45fb-a220-000100040020": {
			String brand = arrayToString(characteristic.getValue());
			Log.e(TAG,
					"parseRecievedCharacteristic UUID " + characteristic.getUuid() + " BRAND " + brand);
			int N = CommunicationService.mCallbacks.beginBroadcast();
			Log.e(TAG, "N = " + N);
			while (N > 0) {
				N--;
				try {
					CommunicationService.mCallbacks.getBroadcastItem(N).brandReceived(brand);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			CommunicationService.mCallbacks.finishBroadcast();
			break;
		}
		case "223c590b-00b5-45fb-a220-000100050020": {
			String family = arrayToString(characteristic.getValue());
			Log.e(TAG,
					"parseRecievedCharacteristic UUID " + characteristic.getUuid() + " FAMILY " + family);
			int N = CommunicationService.mCallbacks.beginBroadcast();
			Log.e(TAG, "N = " + N);
			while (N > 0) {
				N--;
				try {
					CommunicationService.mCallbacks.getBroadcastItem(N).familyReceived(family);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			CommunicationService.mCallbacks.finishBroadcast();
			break;

		}
		case "223c590b-00b5-45fb-a220-000100060004": {
			byte[] serial = characteristic.getValue();
			// The whole value goes to BCD.BCDToDecimal as one array, unlike the version cases
			// below that convert byte by byte; listeners get the result as a decimal string.
			int sn = BCD.BCDToDecimal(serial);
			Log.e(TAG,
					"parseRecievedCharacteristic UUID " + characteristic.getUuid() + " SERIAL_NUMBER "
							+ sn);
			int N = CommunicationService.mCallbacks.beginBroadcast();
			Log.e(TAG, "N = " + N);
			while (N > 0) {
				N--;
				try {
					CommunicationService.mCallbacks.getBroadcastItem(N).serialNumberReceived(sn + "");
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			CommunicationService.mCallbacks.finishBroadcast();
			break;
		}
		case "223c590b-00b5-45fb-a220-00010007000a": {
			String gn = arrayToString(characteristic.getValue());
			Log.e(TAG,
					"parseRecievedCharacteristic UUID " + characteristic.getUuid() + " GUARANTEE_NUMBER "
							+ gn);
			int N = CommunicationService.mCallbacks.beginBroadcast();
			Log.e(TAG, "N = " + N);
			while (N > 0) {
				N--;
				try {
					CommunicationService.mCallbacks.getBroadcastItem(N).guaranteeNumberReceived(gn + "");
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			CommunicationService.mCallbacks.finishBroadcast();
			break;

		}
		// The same UUID in parseWritenCharacteristic is read with getStringValue and reported
		// through instruementNameWriten instead.
		case "223c590b-00b5-45fb-a220-000100100020": {
			String in = arrayToString(characteristic.getValue());
			Log.e(TAG,
					"parseRecievedCharacteristic UUID " + characteristic.getUuid() + " INSTRUMENT_NAME "
							+ in);
			int N = CommunicationService.mCallbacks.beginBroadcast();
			Log.e(TAG, "N = " + N);
			while (N > 0) {
				N--;
				try {
					CommunicationService.mCallbacks.getBroadcastItem(N).instrumentNameReceived(in);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			CommunicationService.mCallbacks.finishBroadcast();
			break;
		}
		case "223c590b-00b5-45fb-a220-000100200004": {
			// Only logged; no listener is told about this value.
			int pnc = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0);
			Log.e(TAG,
					"parseRecievedCharacteristic UUID " + characteristic.getUuid() + " PIN_NUMBER_CHECKING "
							+ pnc);
			break;
		}
		case "223c590b-00b5-45fb-a220-000100300004": {
			byte[] fv = characteristic.getValue();
			// Each of the first four bytes is converted alone by placing it in the last slot of a
			// four-byte array after three zero bytes, and the four results are joined with dots
			// into "a.b.c.d". A value shorter than four bytes throws
			// ArrayIndexOutOfBoundsException here, before any broadcast.
			int vc1 = BCD.BCDToDecimal(new byte[]{0, 0, 0, fv[0]});
			long vc2 = BCD.BCDToDecimal(new byte[]{0, 0, 0, fv[1]});
			int vc3 = BCD.BCDToDecimal(new byte[]{0, 0, 0, fv[2]});
			int vc4 = BCD.BCDToDecimal(new byte[]{0, 0, 0, fv[3]});
			Log.e(TAG, "parseRecievedCharacteristic UUID " + characteristic.getUuid() + " FIRMWARE_VERSION "
					+ vc1 + "" + vc2 + "" + vc3 + "" + vc4 + "  "
					+ Arrays.toString(fv));
			int N = CommunicationService.mCallbacks.beginBroadcast();
			Log.e(TAG, "N = " + N);
			while (N > 0) {
				N--;
				try {
					CommunicationService.mCallbacks.getBroadcastItem(N)
							.firmwareVersionReceived(vc1 + "." + vc2 + "." + vc3 + "." + vc4);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			CommunicationService.mCallbacks.finishBroadcast();
			break;
		}
		case "223c590b-00b5-45fb-a220-000100310004": {
			byte[] hv = characteristic.getValue();

			// Same per-byte conversion and dotted string as the firmware case, sent through
			// hardwareVersionReceived.
			int vc1 = BCD.BCDToDecimal(new byte[]{0, 0, 0, hv[0]});
			int vc2 = BCD.BCDToDecimal(new byte[]{0, 0, 0, hv[1]});
			int vc3 = BCD.BCDToDecimal(new byte[]{0, 0, 0, hv[2]});
			int vc4 = BCD.BCDToDecimal(new byte[]{0, 0, 0, hv[3]});
			Log.e(TAG,
					"parseRecievedCharacteristic UUID " + characteristic.getUuid() + " HARDWARE_VERSION "
							+ vc1 + "" + vc2 + "" + vc3 + "" + vc4 + "  " + hv.toString());
			int N = CommunicationService.mCallbacks.beginBroadcast();
			Log.e(TAG, "N = " + N);
			while (N > 0) {
				N--;
				try {
					CommunicationService.mCallbacks.getBroadcastItem(N)
							.hardwareVersionReceived(vc1 + "." + vc2 + "." + vc3 + "." + vc4);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			CommunicationService.mCallbacks.finishBroadcast();
			break;

		}
		case "223c590b-00b5-45fb-a220-000100400010": {
			// Only logged; no broadcast follows.
			int bucu = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0);
			Log.e(TAG,
					"parseRecievedCharacteristic UUID " + characteristic.getUuid() + " BLUETOOTH_UUID_CODES "
							+ bucu);
			break;

		}
		
		
		case "223c590b-00b5-45fb-a220-001000000002": {
		// Uses the little-endian getIntValue, so {0x02, 0x01} reads as 258, while the session
		// cases below decode their two bytes big-endian.
		int RTM_capability = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0);
		Log.e(TAG,
				"parseRecievedCharacteristic UUID " + characteristic.getUuid() + " CAPABILITY " + RTM_capability);
		int N = CommunicationService.mCallbacks.beginBroadcast();
		Log.e(TAG, "N = " + N);
		while (N > 0) {
			N--;
			try {
				CommunicationService.mCallbacks.getBroadcastItem(N).rtmCapabilityReceived(RTM_capability+"");
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		CommunicationService.mCallbacks.finishBroadcast();
		break;
		}
		case "223c590b-00b5-45fb-a220-001000010002": {
		// The same UUID in parseWritenCharacteristic reports a write confirmation through
		// rtmLockSetSuccessReceived rather than rtmLockReceived.
		int lock = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0);
		Log.e(TAG, "parseRecievedCharacteristic UUID " + characteristic.getUuid() + " RTM Lock " + lock);
		int N = CommunicationService.mCallbacks.beginBroadcast();
		Log.e(TAG, "N = " + N);
		while (N > 0) {
			N--;
			try {
				CommunicationService.mCallbacks.getBroadcastItem(N).rtmLockReceived(lock+"");
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		CommunicationService.mCallbacks.finishBroadcast();
		break;
		}
		
		case "223c590b-00b5-45fb-a220-004000300002": {
		byte[] bites = characteristic.getValue();
		// Decoded by hand as big-endian: & binds tighter than |, so this is ((b0 << 8) & 0xFF00) |
		// (b1 & 0xFF), and the masks remove the sign extension of Java's signed bytes. Bytes
		// {0x01, 0x02} give 0x0102 = 258 and {0xFF, 0xFF} give 65535 rather than -1. Bytes after
		// the second are ignored, and fewer than two throw.
		int state = (bites[0] << 8) & (0xFF00) | bites[1] & (0xFF);
		Log.e(TAG,
				"parseRecievedCharacteristic UUID " + characteristic.getUuid() + " session state " + state);
		int N = CommunicationService.mCallbacks.beginBroadcast();
		Log.e(TAG, "N = " + N);
		while (N > 0) {
			N--;
			try {
				CommunicationService.mCallbacks.getBroadcastItem(N).sessionStateReceived(state+"");
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		CommunicationService.mCallbacks.finishBroadcast();
		break;

	}
	
	case "223c590b-00b5-45fb-a220-004000180002": {
		byte[] bites = characteristic.getValue();
		// Same big-endian decode, but listeners receive lowercase hex without leading zeros, so
		// bytes {0x00, 0x1F} are sent as "1f".
		int state = (bites[0] << 8) & (0xFF00) | bites[1] & (0xFF);

		Log.e(TAG,
				"parseRecievedCharacteristic UUID " + characteristic.getUuid() + " session state "
							+ Integer.toHexString(state));
		int N = CommunicationService.mCallbacks.beginBroadcast();
		Log.e(TAG, "N = " + N);
		while (N > 0) {
			N--;
			try {
				CommunicationService.mCallbacks.getBroadcastItem(N)
				.sessionTriggerModeReceived(""+ Integer.toHexString(state));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		CommunicationService.mCallbacks.finishBroadcast();
		break;

	}
	
	case "223c590b-00b5-45fb-a220-001000030004": {
		int RTM_TAG = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0);
		Log.e(TAG, "parseRecievedCharacteristic UUID " + characteristic.getUuid() + " RTM TAG " + RTM_TAG);
		int N = CommunicationService.mCallbacks.beginBroadcast();
		Log.e(TAG, "N = " + N);
		while (N > 0) {
			N--;
			try {
				// Only the first hex digit of the tag is passed on. toHexString drops leading
				// zeros, so this is the first nonzero digit: 0x3000000 becomes "3000000" and sends
				// 3, 0x2A becomes "2a" and sends 2, and a leading a to f maps to 10 to 15.
				CommunicationService.mCallbacks.getBroadcastItem(N)
						.rtmConfigTAGReceived(Character.getNumericValue(Integer.toHexString(RTM_TAG).charAt(0))+"");
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		CommunicationService.mCallbacks.finishBroadcast();
		break;
	}
	
	case "223c590b-00b5-45fb-a220-001000040004": {
		// Little-endian like the other getIntValue reads, forwarded as a decimal string.
		int period = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0);
		Log.e(TAG,
				"parseRecievedCharacteristic UUID " + characteristic.getUuid() + " RTM Period" + period);
		int N = CommunicationService.mCallbacks.beginBroadcast();
		Log.e(TAG, "N = " + N);
		while (N > 0) {
			N--;
			try {
				CommunicationService.mCallbacks.getBroadcastItem(N).rtmPeriodReceived(period + "");
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		CommunicationService.mCallbacks.finishBroadcast();
		break;
	}
	
	case "223c590b-00b5-45fb-a220-001000080002": {
		int number = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0);
		Log.e(TAG,
				"parseRecievedCharacteristic UUID " + characteristic.getUuid() + " RTM Channel Number "
							+ Integer.toHexString(number));
				// Same first-hex-digit rule as the tag case: 0x0305 becomes "305" and c = 3, while
				// a number of 0 becomes "0" and c = 0.
				int c = Character.getNumericValue(Integer.toHexString(number).charAt(0));
			int N = CommunicationService.mCallbacks.beginBroadcast();
			Log.e(TAG, "N = " + N);
			while (N > 0) {
			N--;
			try {
				CommunicationService.mCallbacks.getBroadcastItem(N)
						.rtmChannelNumberReceived(c+"");
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		CommunicationService.mCallbacks.finishBroadcast();
		break;
	}
	case "223c590b-00b5-45fb-a220-001000020002": {
		byte[] bites = characteristic.getValue();
		// Same big-endian two-byte decode as the session state case, sent as a decimal string.
		int count = (bites[0] << 8) & (0xFF00) | bites[1] & (0xFF);
		
		Log.e(TAG, "parseRecievedCharacteristic UUID " + characteristic.getUuid() + " RTM Count " + count);
		int N = CommunicationService.mCallbacks.beginBroadcast();
		Log.e(TAG, "N = " + N);
		while (N > 0) {
			N--;
			try {
				CommunicationService.mCallbacks.getBroadcastItem(N).rtmCountReceived(count+"");
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		CommunicationService.mCallbacks.finishBroadcast();
		break;
	}
	case "223c590b-00b5-45fb-a220-001000800028": {
		// real time recieving measured data
		byte[] bundle = characteristic.getValue();
		Log.e(TAG,
				"parseRecievedCharacteristic UUID " + characteristic.getUuid() + " Bundle "
							+ Arrays.toString(bundle));

		// parseBundle runs before the broadcast, so whatever it updates is in place when listeners
		// are called. Listeners get Arrays.toString of the raw bytes, with signed values such as
		// "[1, -2]", not the parsed measurement.
		RealTimeMeasurement.parseBundle(bundle);
			int N = CommunicationService.mCallbacks.beginBroadcast();
			Log.e(TAG, "N = " + N);
			while (N > 0) {
			N--;
			try {
				CommunicationService.mCallbacks.getBroadcastItem(N).rtmBundleReceived(Arrays.toString(bundle));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		CommunicationService.mCallbacks.finishBroadcast();
		break;
		
	}
		// start of file access service communication
		case "223c590b-00b5-45fb-a220-010000000002": {
			// The loop reads big-endian shorts until the buffer is empty and keeps only the last
			// one. Four bytes {0x00, 0x01, 0x00, 0x02} end with 2, an empty value leaves 0, and
			// 0xFFFF reads as -1 because getShort is signed. An odd byte count makes getShort
			// throw BufferUnderflowException.
			int FAL_capability = 0;
			ByteBuffer bb = ByteBuffer.wrap(characteristic.getValue());
			bb.order(ByteOrder.BIG_ENDIAN);
			while (bb.hasRemaining()) {
				FAL_capability = bb.getShort();
			}

			Log.e(TAG,
					"parseRecievedCharacteristic UUID " + characteristic.getUuid() + " CAPABILITY " + FAL_capability);
			// Only the log shows the decoded capability; listeners receive the raw bytes as
			// Arrays.toString text.
			int N = CommunicationService.mCallbacks.beginBroadcast();
			Log.e(TAG, "N = " + N);
			while (N > 0) {
				N--;
				try {
					CommunicationService.mCallbacks.getBroadcastItem(N)
							.fileAccessLoggerRecieved(Arrays.toString(characteristic.getValue()) + "");
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			CommunicationService.mCallbacks.finishBroadcast();
			break;
		}

		case "223c590b-00b5-45fb-a220-010000030002": {
			// Same last-short-wins loop as the capability case, but here the decoded number itself
			// is sent on.
			int FAttributes = 0;
			ByteBuffer bb = ByteBuffer.wrap(characteristic.getValue());
			bb.order(ByteOrder.BIG_ENDIAN);
			while (bb.hasRemaining()) {
				FAttributes = bb.getShort();
			}

			Log.e(TAG,
					"parseRecievedCharacteristic UUID " + characteristic.getUuid() + " File_Attributes "
							+ FAttributes);
			int N = CommunicationService.mCallbacks.beginBroadcast();
			Log.e(TAG, "N = " + N);
			while (N > 0) {
				N--;
				try {
					CommunicationService.mCallbacks.getBroadcastItem(N).fileAttributesRecieved(FAttributes + "");
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			CommunicationService.mCallbacks.finishBroadcast();
			break;
		}
		case "223c590b-00b5-45fb-a220-010000010004": {
			// With the same loop, a four-byte value yields two shorts and only the second is
			// forwarded.
			int FN = 0;
			ByteBuffer bb = ByteBuffer.wrap(characteristic.getValue());
			bb.order(ByteOrder.BIG_ENDIAN);
			while (bb.hasRemaining()) {
				FN = bb.getShort();
			}
			Log.e(TAG,
					"parseRecievedCharacteristic UUID " + characteristic.getUuid() + " File_Number " + FN);
			int N = CommunicationService.mCallbacks.beginBroadcast();
			Log.e(TAG, "N = " + N);
			while (N > 0) {
				N--;
				try {
					CommunicationService.mCallbacks.getBroadcastItem(N).fileNumberRecieved(FN + "");
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			CommunicationService.mCallbacks.finishBroadcast();
			break;
		}
		case "223c590b-00b5-45fb-a220-004000210008": {
			// getLong consumes eight bytes at a time, so an eight-byte big-endian value gives one
			// long. Any length that is not a multiple of eight throws BufferUnderflowException.
			long memS = 0;
			ByteBuffer bb = ByteBuffer.wrap(characteristic.getValue());
			bb.order(ByteOrder.BIG_ENDIAN);
			while (bb.hasRemaining()) {
				memS =  bb.getLong();
			}
			Log.e(TAG, "parseRecievedCharacteristic UUID " + characteristic.getUuid() + " memorySize " + memS);
			int N = CommunicationService.mCallbacks.beginBroadcast();
			Log.e(TAG, "N = " + N);
			while (N > 0) {
				N--;
				try {
					CommunicationService.mCallbacks.getBroadcastItem(N).sessionMemoeySizeReceived(memS + "");
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			CommunicationService.mCallbacks.finishBroadcast();
			break;
		}
		case "223c590b-00b5-45fb-a220-004000220008": {
			// Same eight-byte big-endian read as the memory size case; only the last long is kept.
			long memU = 0;
			ByteBuffer bb = ByteBuffer.wrap(characteristic.getValue());
			bb.order(ByteOrder.BIG_ENDIAN);
			while (bb.hasRemaining()) {
				memU =  bb.getLong();
			}
			Log.e(TAG, "parseRecievedCharacteristic UUID " + characteristic.getUuid() + " memoryUsed " + memU);
			int N = CommunicationService.mCallbacks.beginBroadcast();
			Log.e(TAG, "N = " + N);
			while (N > 0) {
				N--;
				try {
					CommunicationService.mCallbacks.getBroadcastItem(N).sessionMemoryUsedReceived(memU + "");
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			CommunicationService.mCallbacks.finishBroadcast();
			break;
		}
		case "223c590b-00b5-45fb-a220-010000080064": {
			String fName = arrayToString(characteristic.getValue());
			Log.e(TAG,
					"parseRecievedCharacteristic UUID " + characteristic.getUuid() + " FILE_NAME " + fName);
			int N = CommunicationService.mCallbacks.beginBroadcast();
			Log.e(TAG, "N = " + N);
			while (N > 0) {
				N--;
				try {
					CommunicationService.mCallbacks.getBroadcastItem(N).fileNameRecieved(fName);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			CommunicationService.mCallbacks.finishBroadcast();
			break;
		}
		case "223c590b-00b5-45fb-a220-010000040004": {
			// Reads big-endian ints and keeps the last one; bytes {0x00, 0x00, 0x01, 0x00} give
			// 256, which is sent through fileSizeRecieved.
			int fs = 0;
			ByteBuffer bb = ByteBuffer.wrap(characteristic.getValue());
			bb.order(ByteOrder.BIG_ENDIAN);
			while (bb.hasRemaining()) {
				fs =  bb.getInt();
			}

			Log.e(TAG,
					"parseRecievedCharacteristic UUID " + characteristic.getUuid() + " File_Number " + fs);
			int N = CommunicationService.mCallbacks.beginBroadcast();
			Log.e(TAG, "N = " + N);

			while (N > 0) {
				N--;
				try {
					CommunicationService.mCallbacks.getBroadcastItem(N).fileSizeRecieved(fs+"");
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			CommunicationService.mCallbacks.finishBroadcast();
			break;
		}

		case "223c590b-00b5-45fb-a220-010000200064": {
			// Stays empty if the charset lookup fails, so listeners then receive an empty buffer.
			String buffer = "";
			try {
				byte[] bff = characteristic.getValue();
				// ISO-8859-1 maps every byte to exactly one char, so buffer.length() equals the
				// byte count and the original bytes can be recovered from the string; a charset
				// with multi-byte sequences would change both.
				buffer = new String(bff, "ISO-8859-1");

			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			Log.e(TAG,
					"parseRecievedCharacteristic UUID " + characteristic.getUuid() + " recieved buffer size :  "
							+ buffer.length());
			int N = CommunicationService.mCallbacks.beginBroadcast();
			Log.e(TAG, "N = " + N);
			while (N > 0) {
				N--;
				try {
					CommunicationService.mCallbacks.getBroadcastItem(N).fileBufferRecieved(buffer);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			CommunicationService.mCallbacks.finishBroadcast();
			break;
		}

		case "223c590b-00b5-45fb-a220-000300010004": {
			// Big-endian int read with the same last-value loop; four bytes give one value, sent
			// as a signed decimal string.
			int du = 0;
			ByteBuffer bb = ByteBuffer.wrap(characteristic.getValue());
			bb.order(ByteOrder.BIG_ENDIAN);
			while (bb.hasRemaining()) {
				du =  bb.getInt();
			}
			
			Log.e(TAG,
					"parseRecievedCharacteristic UUID " + characteristic.getUuid() + " Device_Date_Unix "
							+ du);
			int N = CommunicationService.mCallbacks.beginBroadcast();
			Log.e(TAG, "N = " + N);
			while (N > 0) {
				N--;
				try {
					CommunicationService.mCallbacks.getBroadcastItem(N).deviceTimeRecieved(du+"");
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			CommunicationService.mCallbacks.finishBroadcast();
			break;
		}
		case "223c590b-00b5-45fb-a220-000680110004":{
			// getFloat reads four bytes as a big-endian IEEE 754 float, so {0x3F, 0x80, 0x00,
			// 0x00} gives 1.0. The same UUID in parseWritenCharacteristic reports through
			// airVentWriten instead.
			float d = 0;
			ByteBuffer bb = ByteBuffer.wrap(characteristic.getValue());
			bb.order(ByteOrder.BIG_ENDIAN);
			while (bb.hasRemaining()) {
				d =  bb.getFloat();
			}
			Log.e(TAG, "parseRecievedCharacteristic UUID " + characteristic.getUuid() + " airVent " + d);
			int N = CommunicationService.mCallbacks.beginBroadcast();
					Log.e(TAG, "N = " + N);
			while (N > 0) {
				N--;
				try {
					CommunicationService.mCallbacks.getBroadcastItem(N).airVentRecieved(d+"");
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			CommunicationService.mCallbacks.finishBroadcast();
			break;
		}
		// Every UUID not listed above, including channel declarations and channel content, goes to
		// parseChannelCharacteristic.
		default: {
			parseChannelCharacteristic(characteristic);
		}
		}

	}

	/**
	 * Handles confirmations for values the app wrote to the device. Only the UUIDs listed here
	 * notify listeners; any other written UUID is dropped without logging. Several UUIDs overlap
	 * with parseRecievedCharacteristic but report through write-specific callbacks.
	 */
	public void parseWritenCharacteristic(BluetoothGattCharacteristic characteristic) {
		switch (characteristic.getUuid().toString()) {

		case "223c590b-00b5-45fb-a220-010000100006": {
			// Little-endian 16-bit file command, forwarded as a decimal string.
			int fc = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0);
			Log.e(TAG, "parseRecieved writen file command UUID " + characteristic.getUuid() + " file command "
					+ fc);
			int N = CommunicationService.mCallbacks.beginBroadcast();
			Log.e(TAG, "N = " + N);
			while (N > 0) {
				N--;
				try {
					CommunicationService.mCallbacks.getBroadcastItem(N).fileCommandWriten(fc + "");
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			CommunicationService.mCallbacks.finishBroadcast();
			break;
		}
		case "223c590b-00b5-45fb-a220-000680110004": {
			float d = 0;
			ByteBuffer bb = ByteBuffer.wrap(characteristic.getValue());
			bb.order(ByteOrder.BIG_ENDIAN);
			while (bb.hasRemaining()) {
				d =  bb.getFloat();
			}
			Log.e(TAG, "parseRecievedCharacteristic UUID " + characteristic.getUuid() + " airVent " + d);
			int N = CommunicationService.mCallbacks.beginBroadcast();
	Log.e(TAG, "N = " + N);
			while (N > 0) {
				N--;
				try {
					CommunicationService.mCallbacks.getBroadcastItem(N).airVentWriten(d+"");
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			CommunicationService.mCallbacks.finishBroadcast();
			break;
		}
		case "223c590b-00b5-45fb-a220-000100100020": {
			// getStringValue decodes from offset 0 to the end, and the text does not pass through
			// arrayToString, so nothing here cuts it at a NUL byte.
			String in = characteristic.getStringValue(0);
			Log.e(TAG, "parseRecieved writen Characteristic UUID " + characteristic.getUuid()
					+ " INSTRUMENT_NAME " + in);
			int N = CommunicationService.mCallbacks.beginBroadcast();
			Log.e(TAG, "N = " + N);
			while (N > 0) {
				N--;
				try {
					CommunicationService.mCallbacks.getBroadcastItem(N).instruementNameWriten(in);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			CommunicationService.mCallbacks.finishBroadcast();
			break;
		}
		case "223c590b-00b5-45fb-a220-000300010004": {
			int du = 0;
			ByteBuffer bb = ByteBuffer.wrap(characteristic.getValue());
			bb.order(ByteOrder.BIG_ENDIAN);
			while (bb.hasRemaining()) {
				// Uses the same big-endian last-int rule as the read case and echoes the written
				// time as a decimal string through synckDateTimeSuccess.
				du =  bb.getInt();
			}
			Log.e(TAG, "parseRecieved writen Characteristic UUID " + characteristic.getUuid()
					+ " Device_Time_Date_UUID " + du);
			int N = CommunicationService.mCallbacks.beginBroadcast();
			Log.e(TAG, "N = " + N);
			while (N > 0) {
				N--;
				try {
					CommunicationService.mCallbacks.getBroadcastItem(N).synckDateTimeSuccess(String.valueOf(du));
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			CommunicationService.mCallbacks.finishBroadcast();
			break;
		}
		case "223c590b-00b5-45fb-a220-004000310002": {
			// Listeners receive the written bytes as Arrays.toString text, for example "[0, 1]",
			// not a decoded number.
			String sr = Arrays.toString(characteristic.getValue());
			Log.e(TAG, "parseRecieved writen Characteristic UUID " + characteristic.getUuid()
					+ " SESSION_REQUEST " + sr);
			int N = CommunicationService.mCallbacks.beginBroadcast();
			Log.e(TAG, "N = " + N);
			while (N > 0) {
				N--;
				try {
					CommunicationService.mCallbacks.getBroadcastItem(N).sessionRequestWriten(sr);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			CommunicationService.mCallbacks.finishBroadcast();
			break;
		}
		case "223c590b-00b5-45fb-a220-001000010002":{
			// The lock confirmation is likewise passed on as Arrays.toString of the written bytes.
			String lock= Arrays.toString(characteristic.getValue());
			Log.e(TAG, "parseRecieved writen Characteristic UUID " + characteristic.getUuid()
					+ " RTM Lock writen");
			int N = CommunicationService.mCallbacks.beginBroadcast();
			Log.e(TAG, "N = " + N);
			while (N > 0) {
				N--;
				try {
					CommunicationService.mCallbacks.getBroadcastItem(N).rtmLockSetSuccessReceived(lock);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			CommunicationService.mCallbacks.finishBroadcast();
			break;
		}
		
		}
	}

	/**
	 * Called for every UUID the received switch does not match. A first uint16 other than 0xFFFF,
	 * while ChannelList holds fewer than FSMBundle.channel_number entries, is taken as a channel
	 * declaration; anything else is treated as content for an already listed channel. Content that
	 * arrives while the list is still short and does not start with 0xFFFF is therefore stored as
	 * a new channel, so all declarations must come first.
	 */
	public void parseChannelCharacteristic(BluetoothGattCharacteristic characteristic) {

		// Little-endian like every getIntValue read; a value shorter than two bytes makes
		// getIntValue return null, and unboxing that into int throws NullPointerException.
		int number = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0);
		if((number!=0xFFFF) && (CommunicationService.ChannelList.size()<FSMBundle.channel_number)){
		
		// Splitting on '-' gives five groups; index 4 is the twelve-character last group whose
		// characters carry the channel ID.
		String[] DeviceUUID = characteristic.getUuid().toString().split("-");
		Log.e(TAG,
				"parseChannelCharacteristic UUID " + characteristic.getUuid() + " RTM Channel Number "
							+ Integer.toHexString(number));
		String s=String.format("%04x", number);
		// The channel ID is the numeric value of the eighth character of the last UUID group. The
		// channel UUID adds the first two of the number's four hex digits to the prefix, so 0x2A05
		// gives "...-002a" and 0x0A05 gives "...-000a".
		Channel ch = new Channel(Character.getNumericValue(DeviceUUID[4].charAt(7)),
				"223c590b-00b5-45fb-a220-00"+s.substring(0, 2));
		Log.e(TAG, "Channel UUID " + ch.uuid + " ID = " + ch.ID);
		// The list is static in CommunicationService and is not cleared here, so it grows across
		// calls until it reaches FSMBundle.channel_number.
		CommunicationService.ChannelList.add(ch);
		id++;
		Log.e(TAG, DeviceUUID[4]);
		// channelSIDReceived is sent only when the channel just added has an ID equal to
		// FSMBundle.channel_number; declarations for other IDs are stored without notifying
		// anyone.
		if (Character.getNumericValue(DeviceUUID[4].charAt(7)) == FSMBundle.channel_number) {
			int N = CommunicationService.mCallbacks.beginBroadcast();
			Log.e(TAG, "N = " + N);
			while (N > 0) {
				N--;
				try {
					CommunicationService.mCallbacks.getBroadcastItem(N).channelSIDReceived(number + "");
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			CommunicationService.mCallbacks.finishBroadcast();
		}

	}	else{
			// Reached when the value starts with 0xFFFF or the channel list is already full.
			String[] element = characteristic.getUuid().toString().split("-");
			Log.e("content recieved",
					"channel content recieved " + element[4] + "Channels List size = "
							+ CommunicationService.ChannelList.size());
			// For a last group of "000300260004", charAt(3) is '3', so chid = 3, and the
			// substring(4, 12) taken below is "00260004".
			int chid = Character.getNumericValue(element[4].charAt(3));
			// Every listed channel whose ID equals chid parses the data, so duplicate IDs in the
			// list each receive the same characteristic.
			for (int i = 0; i < CommunicationService.ChannelList.size(); i++) {
				if (CommunicationService.ChannelList.get(i).ID == chid) {
					CommunicationService.ChannelList.get(i).parseChannelData(characteristic);
					String subuuid = element[4].substring(4, 12);
					Log.e("content recieved", "channel content ChannelList size "
							+ CommunicationService.ChannelList.size() + "   " + chid);
					// channelsDataInitialized fires only when the content UUID ends in 00260004
					// and chid equals the list size. With three channels listed, that is the
					// 00260004 content for channel 3, which is the last channel if IDs run from 1
					// without gaps.
					if (chid == CommunicationService.ChannelList.size() && (subuuid.equals("00260004"))) {// list
																			// is
																			// ready
						int N = CommunicationService.mCallbacks.beginBroadcast();
						Log.e(TAG, "N = " + N);

						while (N > 0) {
							N--;
							try {
								CommunicationService.mCallbacks.getBroadcastItem(N).channelsDataInitialized();
							} catch (RemoteException e) {
								e.printStackTrace();
							}
							
						}
						CommunicationService.mCallbacks.finishBroadcast();

					}
				}
			}
		}
	}

	/**
	 * Decodes with the platform default charset and keeps the text before the first NUL, so {0x41,
	 * 0x42, 0x00, 0x43} gives "AB". An empty array yields "" straight from split. An array of only
	 * NUL bytes splits into an empty array, because split drops trailing empty strings. Indexing
	 * [0] then throws ArrayIndexOutOfBoundsException, a subclass of the caught
	 * IndexOutOfBoundsException, and "" is returned.
	 */
	public static String arrayToString(byte[] array) {
		String result = "";

		try {
			result = (new String(array)).split("\0")[0];
		} catch (IndexOutOfBoundsException e) {
		}

		return result;
	}
	
	
	
	
}
