#!/usr/bin/env python3
"""Writes plain placeholder art: one solid square PNG per name (the app's missing drawables).

Usage: tools/placeholder_png.py RRGGBB SIZE NAME [NAME ...] [RRGGBB NAME [NAME ...] ...]
Writes src/main/res/drawable/NAME.png for each NAME, in the colour last given before it.
Kept out of the app; run by hand.
"""
import os, re, struct, sys, zlib

def png(path, size, rgb):
    raw = b"".join(b"\x00" + bytes(rgb) * size for _ in range(size))
    def chunk(tag, data):
        return struct.pack(">I", len(data)) + tag + data + struct.pack(">I", zlib.crc32(tag + data) & 0xffffffff)
    with open(path, "wb") as f:
        f.write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
                + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))

if __name__ == "__main__":
    size = int(sys.argv[2])
    folder = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "res", "drawable")
    os.makedirs(folder, exist_ok=True)
    for arg in sys.argv[1:2] + sys.argv[3:]:
        if re.fullmatch("[0-9A-Fa-f]{6}", arg):
            rgb = tuple(int(arg[i:i + 2], 16) for i in (0, 2, 4))
        else:
            png(os.path.join(folder, arg + ".png"), size, rgb)
