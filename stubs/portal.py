"""A stand-in for the IPTV portal: `python3 stubs/portal.py [port]` serves /player_api.php on localhost
(port 8080 by default). The accounts in accounts.json get auth 1 and, their paid subscription having
run out, status "Expired", never "Active"; any other pair gets auth 0."""
import json, sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from pathlib import Path
from urllib.parse import parse_qs

PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
ACCOUNTS = json.loads((Path(__file__).parent / "accounts.json").read_text())


class Portal(BaseHTTPRequestHandler):
    def do_GET(self):
        query = {k: v[0] for k, v in parse_qs(self.path.partition("?")[2]).items()}
        user, password = query.get("username"), query.get("password")
        if query.get("action") == "get_live_categories":
            body = []
        elif user in ACCOUNTS and ACCOUNTS[user] == password:
            body = {"user_info": {"username": user, "password": password, "auth": 1, "status": "Expired"},
                    "server_info": {"url": "localhost", "port": PORT}}
        else:
            body = {"user_info": {"auth": 0}}
        self.send_response(200)
        self.end_headers()
        self.wfile.write(json.dumps(body).encode())


HTTPServer(("localhost", PORT), Portal).serve_forever()
