package bankserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Part of the bank backend's stand-in (see BankServer): draws a captcha code (digits) as a PNG
 * image with noise, written with java.util.zip only (no AWT, no fonts needed).
 */
final class CaptchaImage {

	static final int WIDTH = 100;
	static final int HEIGHT = 40;
	private static final int SCALE = 3;

	/** 5x7 glyphs of the digits 0-9, one string of five bits per row. */
	private static final String[][] DIGITS = {
			{ "01110", "10001", "10011", "10101", "11001", "10001", "01110" },
			{ "00100", "01100", "00100", "00100", "00100", "00100", "01110" },
			{ "01110", "10001", "00001", "00010", "00100", "01000", "11111" },
			{ "11111", "00010", "00100", "00010", "00001", "10001", "01110" },
			{ "00010", "00110", "01010", "10010", "11111", "00010", "00010" },
			{ "11111", "10000", "11110", "00001", "00001", "10001", "01110" },
			{ "00110", "01000", "10000", "11110", "10001", "10001", "01110" },
			{ "11111", "00001", "00010", "00100", "01000", "01000", "01000" },
			{ "01110", "10001", "10001", "01110", "10001", "10001", "01110" },
			{ "01110", "10001", "10001", "01111", "00001", "00010", "01100" } };

	private CaptchaImage() {
	}

	/** The PNG bytes of the code (digits only), drawn with jitter, dots and lines from random. */
	static byte[] png(String code, Random random) {
		int[] rgb = new int[WIDTH * HEIGHT];
		for (int i = 0; i < rgb.length; i++) {
			int shade = 225 + random.nextInt(31);
			rgb[i] = (shade << 16) | (shade << 8) | shade;
		}
		int slot = (WIDTH - 8) / Math.max(1, code.length());
		for (int c = 0; c < code.length(); c++) {
			int d = code.charAt(c) - '0';
			if (d < 0 || d > 9) {
				continue;
			}
			int color = (random.nextInt(100) << 16) | (random.nextInt(100) << 8) | random.nextInt(140);
			int x0 = 4 + c * slot + random.nextInt(Math.max(1, slot - 5 * SCALE));
			int y0 = 3 + random.nextInt(HEIGHT - 7 * SCALE - 5);
			for (int row = 0; row < 7; row++) {
				for (int col = 0; col < 5; col++) {
					if (DIGITS[d][row].charAt(col) == '1') {
						fill(rgb, x0 + col * SCALE, y0 + row * SCALE, SCALE, SCALE, color);
					}
				}
			}
		}
		for (int i = 0; i < 4; i++) {
			int color = (80 + random.nextInt(120)) << (8 * random.nextInt(3));
			line(rgb, random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT), color);
		}
		for (int i = 0; i < 120; i++) {
			rgb[random.nextInt(rgb.length)] = random.nextInt(0x1000000);
		}
		try {
			return encode(rgb, WIDTH, HEIGHT);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void fill(int[] rgb, int x, int y, int w, int h, int color) {
		for (int j = y; j < y + h && j < HEIGHT; j++) {
			for (int i = x; i < x + w && i < WIDTH; i++) {
				rgb[j * WIDTH + i] = color;
			}
		}
	}

	private static void line(int[] rgb, int x0, int y0, int x1, int y1, int color) {
		int dx = Math.abs(x1 - x0), dy = -Math.abs(y1 - y0);
		int sx = x0 < x1 ? 1 : -1, sy = y0 < y1 ? 1 : -1;
		int err = dx + dy;
		while (true) {
			rgb[y0 * WIDTH + x0] = color;
			if (x0 == x1 && y0 == y1) {
				break;
			}
			int e2 = 2 * err;
			if (e2 >= dy) {
				err += dy;
				x0 += sx;
			}
			if (e2 <= dx) {
				err += dx;
				y0 += sy;
			}
		}
	}

	/** A truecolour 8-bit PNG of the pixels (0xRRGGBB, row by row). */
	private static byte[] encode(int[] rgb, int w, int h) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(raw);
		for (int y = 0; y < h; y++) {
			z.write(0);
			for (int x = 0; x < w; x++) {
				int p = rgb[y * w + x];
				z.write((p >> 16) & 0xff);
				z.write((p >> 8) & 0xff);
				z.write(p & 0xff);
			}
		}
		z.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(out);
		data.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream hd = new DataOutputStream(ihdr);
		hd.writeInt(w);
		hd.writeInt(h);
		hd.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(data, "IHDR", ihdr.toByteArray());
		chunk(data, "IDAT", raw.toByteArray());
		chunk(data, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
		byte[] t = type.getBytes("US-ASCII");
		out.writeInt(body.length);
		out.write(t);
		out.write(body);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(body);
		out.writeInt((int) crc.getValue());
	}
}
