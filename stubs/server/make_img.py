#!/usr/bin/env python3
# Remakes the placeholder files the backend stand-in (stubserver.BackendServer) serves under
# /img/: room, activity, app, gift and face pictures (plain coloured shapes, a few hundred bytes)
# and two tiny HTML pages. Names follow Seed.java and src/main/db/miku_live.sql.
import os, struct, zlib

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "img")


def pixels(w, h, fg, bg, shape):
    """Rows of 0/1: a filled circle, a diamond or a frame of colour fg on bg."""
    rows = []
    for y in range(h):
        row = []
        for x in range(w):
            dx, dy = (x - w / 2 + 0.5) / (w / 2), (y - h / 2 + 0.5) / (h / 2)
            on = {"circle": dx * dx + dy * dy < 0.6,
                  "diamond": abs(dx) + abs(dy) < 0.8,
                  "frame": abs(dx) > 0.8 or abs(dy) > 0.8 or abs(dx - dy) < 0.12}[shape]
            row.append(1 if on else 0)
        rows.append(row)
    return rows


def png(path, w, h, fg, bg, shape):
    raw = b"".join(b"\0" + bytes(v for p in r for v in (fg if p else bg)) for r in pixels(w, h, fg, bg, shape))
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    data = b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0)) \
        + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b"")
    write(path, data)


def gif(path, w, h, fg, bg, shape):
    # Two colours, LZW minimum code size 2; a clear code every 2 pixels keeps codes 3 bits wide.
    codes = []
    flat = [p for r in pixels(w, h, fg, bg, shape) for p in r]
    for i in range(0, len(flat), 2):
        codes += [4] + flat[i:i + 2]
    codes.append(5)
    bits, n, out = 0, 0, bytearray()
    for c in codes:
        bits |= c << n
        n += 3
        while n >= 8:
            out.append(bits & 255)
            bits >>= 8
            n -= 8
    if n:
        out.append(bits & 255)
    blocks = b"".join(bytes([len(out[i:i + 255])]) + out[i:i + 255] for i in range(0, len(out), 255))
    data = b"GIF89a" + struct.pack("<HHBBB", w, h, 0x80, 0, 0) + bytes(bg) + bytes(fg) \
        + b"\x2c" + struct.pack("<HHHHB", 0, 0, w, h, 0) + b"\x02" + blocks + b"\x00\x3b"
    write(path, data)


def write(path, data):
    path = os.path.join(ROOT, path)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(data)


COLOURS = [(230, 80, 120), (70, 150, 230), (250, 180, 40), (90, 190, 110), (160, 100, 220), (40, 190, 200), (240, 120, 50)]
WHITE = (250, 250, 250)

for i, code in enumerate(["8001", "8002", "8003", "9001", "9002"]):
    png("RoomInfo/room_%s.png" % code, 48, 36, COLOURS[i], WHITE, "frame")
for i, name in enumerate(["web", "voucher", "edu", "share", "feedback"]):
    png("KlmActivityConfig/activity_%s.png" % name, 64, 38, WHITE, COLOURS[i], "diamond")
for i, name in enumerate(["settings", "musicbox"]):
    png("ProductSpreadConfig/app_%s.png" % name, 32, 32, WHITE, COLOURS[i + 3], "circle")
for i, code in enumerate(["1", "2", "5", "11", "17", "31"]):
    png("GoodsInfo/gift_%s.png" % code, 32, 32, COLOURS[i], WHITE, "diamond")
png("HeadPhotoInfo/hp10000.png", 48, 48, WHITE, COLOURS[1], "circle")  # Seed.HEAD_PHOTOS
for i, code in enumerate(["wx", "dx", "ku", "se", "zj", "v1", "v2"]):
    gif("FacePhotoInfo/%s.gif" % code, 24, 24, COLOURS[i], WHITE, "circle")
    png("FacePhotoInfo/%s.png" % code, 24, 24, COLOURS[i], WHITE, "circle")  # mobileFaceImage, what the app fetches

page = '<!DOCTYPE html><html><head><meta charset="utf-8"><title>%s</title></head><body><h1>%s</h1><p>%s</p></body></html>\n'
write("KlmActivityConfig/notice.html", (page % ("e秀活动", "e秀直播", "每天签到领酷币，首充有礼。")).encode("utf-8"))
write("ProductSpreadConfig/download.html", (page % ("下载", "应用下载", "此处是推荐应用的下载页。")).encode("utf-8"))
