# Local stand-in for the app's outside servers, all on one port (default 127.0.0.1:8790):
# the Valhalla routing engine (POST /valhalla/route), Nominatim geocoding (GET /search, places from
# stubs/places.json), the update server (/version.json, /update/<file> from stubs/update/), the
# voice-command server (/jarvis/command) and the voice party relay (WebSocket /voice/v1/party/{CODE}).
# Start: python3 stubs/server.py [port]   (or STUB_PORT=...). Python 3 stdlib only.
import base64, hashlib, itertools, json, math, os, re, signal, socket, struct, sys, threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
UPDATE_DIR = os.path.join(HERE, "update")
LOCK = threading.Lock()
STATE = {"version": None, "cmd_id": 0, "cmd_query": None}  # version None: read the file each time

# ---- Valhalla ----

def haversine_mi(a, b):
    la1, lo1, la2, lo2 = map(math.radians, (a[0], a[1], b[0], b[1]))
    h = math.sin((la2 - la1) / 2) ** 2 + math.cos(la1) * math.cos(la2) * math.sin((lo2 - lo1) / 2) ** 2
    return 2 * 3958.7613 * math.asin(math.sqrt(h))

def bearing(a, b):
    la1, lo1, la2, lo2 = map(math.radians, (a[0], a[1], b[0], b[1]))
    y = math.sin(lo2 - lo1) * math.cos(la2)
    x = math.cos(la1) * math.sin(la2) - math.sin(la1) * math.cos(la2) * math.cos(lo2 - lo1)
    return math.degrees(math.atan2(y, x)) % 360

def encode_polyline(points, precision=6):
    out, prev, f = [], (0, 0), 10 ** precision
    for lat, lon in points:
        cur = (round(lat * f), round(lon * f))
        for d in (cur[0] - prev[0], cur[1] - prev[1]):
            v = ~(d << 1) if d < 0 else d << 1
            while v >= 0x20:
                out.append(chr((0x20 | (v & 0x1F)) + 63))
                v >>= 5
            out.append(chr(v + 63))
        prev = cur
    return "".join(out)

COMPASS = ["north", "northeast", "east", "southeast", "south", "southwest", "west", "northwest"]

def turn(delta):  # delta in (-180, 180], right positive -> (Valhalla maneuver type, verb)
    side, a = ("right", delta) if delta >= 0 else ("left", -delta)
    if a < 20: return 8, "Continue"
    if a < 60: return (9 if side == "right" else 16), "Bear " + side
    if a < 120: return (10 if side == "right" else 15), "Turn " + side
    if a < 160: return (11 if side == "right" else 14), "Make a sharp " + side
    return 13, "Make a left U-turn"

def valhalla_error(code, msg):
    return 400, {"error_code": code, "error": msg, "status_code": 400, "status": "Bad Request"}

def route(req):
    locs = req.get("locations") if isinstance(req, dict) else None
    if not isinstance(locs, list) or len(locs) < 2:
        return valhalla_error(120, "Insufficient number of locations provided")
    pts = []
    for l in locs:
        lat, lon = (l.get("lat"), l.get("lon")) if isinstance(l, dict) else (None, None)
        if not all(isinstance(v, (int, float)) and not isinstance(v, bool) for v in (lat, lon)) \
                or not (-90 <= lat <= 90 and -180 <= lon <= 180):
            return valhalla_error(130, "Failed to parse location")
        pts.append((float(lat), float(lon)))
    names = [l.get("name") for l in locs]
    truck = ((req.get("costing_options") or {}).get("truck") or {})
    mph = 45.0 if truck.get("hazmat") else 50.0 if (truck.get("weight") or 0) > 15 else 55.0
    km = (req.get("directions_options") or {}).get("units") in ("kilometers", "km")
    unit = 1.609344 if km else 1.0
    n = 8  # shape points per segment
    shape = [pts[0]]
    for a, b in zip(pts, pts[1:]):
        shape += [(a[0] + (b[0] - a[0]) * i / n, a[1] + (b[1] - a[1]) * i / n) for i in range(1, n + 1)]
    mans, total_len, total_time = [], 0.0, 0.0
    for k in range(len(pts) - 1):
        seg = sum(haversine_mi(shape[i], shape[i + 1]) for i in range(k * n, (k + 1) * n))
        length, secs = seg * unit, seg / mph * 3600
        total_len, total_time = total_len + length, total_time + secs
        b = bearing(pts[k], pts[k + 1])
        if k == 0:
            mtype, text = 1, "Drive " + COMPASS[int((b + 22.5) // 45) % 8]
        else:
            mtype, text = turn((b - bearing(pts[k - 1], pts[k]) + 540) % 360 - 180)
            if names[k]: text += " at " + names[k]
        m = {"type": mtype, "instruction": text + ".",
             "verbal_pre_transition_instruction": "%s for %.1f %s." % (text, length, "kilometers" if km else "miles"),
             "length": round(length, 3), "time": round(secs, 3),
             "begin_shape_index": k * n, "end_shape_index": (k + 1) * n}
        if names[k + 1]: m["street_names"] = [names[k + 1]]
        mans.append(m)
    last = len(shape) - 1
    arrive = "You have arrived at %s." % (names[-1] or "your destination")
    mans.append({"type": 4, "instruction": arrive, "verbal_pre_transition_instruction": arrive,
                 "length": 0.0, "time": 0.0, "begin_shape_index": last, "end_shape_index": last})
    lats, lons = [p[0] for p in pts], [p[1] for p in pts]
    summary = {"length": round(total_len, 3), "time": round(total_time, 3), "min_lat": min(lats),
               "min_lon": min(lons), "max_lat": max(lats), "max_lon": max(lons)}
    leg = {"maneuvers": mans, "summary": summary, "shape": encode_polyline(shape)}
    return 200, {"trip": {"legs": [leg], "summary": summary, "status": 0,
                          "status_message": "Found route between points",
                          "units": "kilometers" if km else "miles"}}

# ---- Nominatim ----

def search(qs):
    words = re.findall(r"\w+", (qs.get("q") or [""])[0].lower())
    try: limit = min(max(int((qs.get("limit") or ["10"])[0]), 1), 40)
    except ValueError: limit = 10
    with open(os.path.join(HERE, "places.json"), encoding="utf-8") as f:
        places = json.load(f)
    hits = [p for p in places if words and all(w in (p["name"] + " " + p["display_name"]).lower() for w in words)]
    hits.sort(key=lambda p: -p.get("importance", 0))
    if qs.get("viewbox"):
        try: x1, y1, x2, y2 = map(float, qs["viewbox"][0].split(","))
        except ValueError: return 400, {"error": {"code": 400, "message": "Bad parameter 'viewbox' expects 4 coordinates."}}
        c = ((y1 + y2) / 2, (x1 + x2) / 2)
        hits.sort(key=lambda p: haversine_mi(c, (p["lat"], p["lon"])))
    details = (qs.get("addressdetails") or ["0"])[0] == "1"
    out = []
    for p in hits[:limit]:
        r = {"place_id": p["place_id"], "licence": "Data © OpenStreetMap contributors, ODbL 1.0. http://osm.org/copyright",
             "lat": str(p["lat"]), "lon": str(p["lon"]), "category": p["category"], "type": p["type"],
             "importance": p["importance"], "name": p["name"], "display_name": p["display_name"]}
        if details: r["address"] = p["address"]
        out.append(r)
    return 200, out

# ---- Update server ----

def version_info():
    with LOCK: info = STATE["version"]
    if info is None:
        with open(os.path.join(UPDATE_DIR, "version.json"), encoding="utf-8") as f:
            info = json.load(f)
    info = dict(info)
    m = re.fullmatch(r"/update/([^/]+)", urlsplit(str(info.get("url", ""))).path)
    if m and os.path.isfile(os.path.join(UPDATE_DIR, m.group(1))):
        info["size_bytes"] = os.path.getsize(os.path.join(UPDATE_DIR, m.group(1)))
    return info

# ---- Voice party relay ----

PARTY_CODE = re.compile(r"[A-HJ-NP-Z]{4}[2-9]{2}")
MAX_MEMBERS = 8
PARTIES = {}  # code -> {"members": {memberId: (ws, nick)}, "talker": memberId or None}
MEMBER_IDS = itertools.count(1)

class WebSocket:
    def __init__(self, handler):
        self.sock, self.rfile = handler.connection, handler.rfile
        self.send_lock, self.closing, self.peer_closed = threading.Lock(), False, False

    def send(self, opcode, payload=b""):
        n = len(payload)
        head = struct.pack("!BB", 0x80 | opcode, n) if n < 126 else \
            struct.pack("!BBH", 0x80 | opcode, 126, n) if n < 65536 else struct.pack("!BBQ", 0x80 | opcode, 127, n)
        with self.send_lock:
            try: self.sock.sendall(head + payload)
            except OSError: pass  # the reader thread of this socket cleans up

    def send_json(self, obj):
        self.send(0x1, json.dumps(obj).encode())

    def close(self, code, reason=""):
        if not self.closing:
            self.closing = True
            self.send(0x8, struct.pack("!H", code) + reason.encode())
            self.sock.settimeout(5)  # wait a little for the peer's closing frame

    def _read(self, n):
        data = self.rfile.read(n)
        if len(data) < n: raise EOFError
        return data

    def recv(self):
        """Next data message as (opcode, bytes), or (0x8, payload) when the peer closes."""
        buf, op = b"", None
        while True:
            b0, b1 = self._read(2)
            opcode, n = b0 & 0x0F, b1 & 0x7F
            if not b1 & 0x80:
                self.close(1002, "unmasked frame")
                return 0x8, b""
            if n == 126: n = struct.unpack("!H", self._read(2))[0]
            elif n == 127: n = struct.unpack("!Q", self._read(8))[0]
            mask = self._read(4)
            payload = bytes(c ^ mask[i % 4] for i, c in enumerate(self._read(n)))
            if opcode == 0x8:
                self.peer_closed = True
                return 0x8, payload
            if opcode == 0x9: self.send(0xA, payload); continue
            if opcode == 0xA: continue
            if opcode in (0x1, 0x2): op, buf = opcode, payload
            else: buf += payload  # continuation
            if b0 & 0x80: return op, buf

def party_broadcast(party, msg, skip=None):
    for mid, (ws, _) in party["members"].items():
        if mid != skip: ws.send_json(msg)

def voice_session(ws, code):
    if not PARTY_CODE.fullmatch(code):
        return ws.close(4002, "invalid party code")
    me = None
    while True:
        op, data = ws.recv()
        if op == 0x8:
            return ws.close(struct.unpack("!H", data[:2])[0] if len(data) >= 2 else 1000)
        if ws.closing: continue
        if op == 0x2:
            if me is None: return ws.close(4002, "audio before HELLO")
            with LOCK:
                party = PARTIES[code]
                if party["talker"] == me:
                    for mid, (w, _) in party["members"].items():
                        if mid != me: w.send(0x2, data)
            continue
        try:
            msg = json.loads(data.decode("utf-8"))
            t = msg["t"]
        except (ValueError, KeyError, TypeError):
            return ws.close(4002, "malformed message")
        if me is None:
            if t != "HELLO" or not isinstance(msg.get("nick"), str):
                return ws.close(4002, "expected HELLO")
            with LOCK:
                party = PARTIES.setdefault(code, {"members": {}, "talker": None})
                if len(party["members"]) >= MAX_MEMBERS:
                    return ws.close(4000, "party full")
                me = "m%d" % next(MEMBER_IDS)
                party["members"][me] = (ws, msg["nick"])
                ws.send_json({"t": "JOIN_ACK", "memberId": me, "channel": code, "talker": party["talker"],
                              "members": [{"id": i, "nick": nk} for i, (_, nk) in party["members"].items()]})
                party_broadcast(party, {"t": "MEMBER_JOIN", "memberId": me, "nick": msg["nick"]}, skip=me)
            continue
        with LOCK:
            party = PARTIES[code]
            if t == "MIC_REQUEST":
                if party["talker"] in (None, me):
                    party["talker"] = me
                    party_broadcast(party, {"t": "MIC_GRANT", "talker": me})
                else:
                    ws.send_json({"t": "MIC_DENY", "talker": party["talker"]})
            elif t == "MIC_RELEASE":
                if party["talker"] == me:
                    party["talker"] = None
                    party_broadcast(party, {"t": "MIC_FREE"})
            elif t == "PING":
                ws.send_json({"t": "PONG"})
            else:
                return ws.close(4002, "unknown message")

def voice_leave(code, ws):
    with LOCK:
        party = PARTIES.get(code)
        me = next((mid for mid, (w, _) in party["members"].items() if w is ws), None) if party else None
        if me is None: return
        del party["members"][me]
        if not party["members"]:
            del PARTIES[code]
            return
        party_broadcast(party, {"t": "MEMBER_LEFT", "memberId": me})
        if party["talker"] == me:
            party["talker"] = None
            party_broadcast(party, {"t": "MIC_FREE"})

# ---- HTTP ----

class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def reply(self, status, body, ctype="application/json"):
        data = body if isinstance(body, bytes) else json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def body_json(self):
        n = int(self.headers.get("Content-Length") or 0)
        try: return json.loads(self.rfile.read(n) or b"null")
        except ValueError: return None

    def do_GET(self):
        url = urlsplit(self.path)
        m = re.fullmatch(r"/voice/v1/party/([^/]*)", url.path)
        if m and self.headers.get("Upgrade", "").lower() == "websocket":
            return self.websocket(m.group(1))
        if url.path == "/search":
            return self.reply(*search(parse_qs(url.query)))
        if url.path == "/version.json":
            return self.reply(200, version_info())
        if url.path == "/jarvis/command":
            with LOCK: return self.reply(200, {"id": STATE["cmd_id"], "query": STATE["cmd_query"]})
        m = re.fullmatch(r"/update/([^/]+)", url.path)
        if m and m.group(1) not in (".", "..") and os.path.isfile(os.path.join(UPDATE_DIR, m.group(1))):
            with open(os.path.join(UPDATE_DIR, m.group(1)), "rb") as f:
                return self.reply(200, f.read(), "application/vnd.android.package-archive")
        self.reply(404, {"error": "not found"})

    def do_POST(self):
        path, body = urlsplit(self.path).path, self.body_json()
        if path == "/valhalla/route":
            if body is None: return self.reply(*valhalla_error(100, "Failed to parse json request"))
            return self.reply(*route(body))
        if path == "/version.json":
            if not (isinstance(body, dict) and isinstance(body.get("build_epoch"), int) and isinstance(body.get("url"), str)):
                return self.reply(400, {"error": "expected {build_epoch, url, ...}"})
            with LOCK: STATE["version"] = body
            return self.reply(200, version_info())
        if path == "/jarvis/command":
            if not (isinstance(body, dict) and isinstance(body.get("query"), str)):
                return self.reply(400, {"error": "expected {\"query\": \"...\"}"})
            with LOCK:
                STATE["cmd_id"] += 1
                STATE["cmd_query"] = body["query"]
                return self.reply(200, {"id": STATE["cmd_id"], "query": STATE["cmd_query"]})
        self.reply(404, {"error": "not found"})

    def websocket(self, code):
        key = self.headers.get("Sec-WebSocket-Key", "")
        accept = base64.b64encode(hashlib.sha1((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").encode()).digest())
        self.send_response(101)
        self.send_header("Upgrade", "websocket")
        self.send_header("Connection", "Upgrade")
        self.send_header("Sec-WebSocket-Accept", accept.decode())
        self.end_headers()
        self.close_connection = True
        ws = WebSocket(self)
        try: voice_session(ws, code)
        except (OSError, EOFError, ValueError): pass
        finally: voice_leave(code, ws)
        if ws.closing and not ws.peer_closed:  # drain until the peer's closing frame or the timeout
            try:
                while ws.recv()[0] != 0x8: pass
            except (OSError, EOFError, ValueError): pass

def main():
    port = int(sys.argv[1] if len(sys.argv) > 1 else os.environ.get("STUB_PORT", 8790))
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    server.daemon_threads, server.block_on_close = True, False  # exit without joining open sockets

    def stop(*_): raise KeyboardInterrupt
    signal.signal(signal.SIGTERM, stop)
    signal.signal(signal.SIGINT, stop)
    print("stub server ready on http://127.0.0.1:%d" % port, flush=True)
    try: server.serve_forever()
    except KeyboardInterrupt: pass
    finally:
        with LOCK:
            for party in PARTIES.values():
                for ws, _ in party["members"].values(): ws.close(4004, "server shutting down")
        server.server_close()

if __name__ == "__main__":
    main()
