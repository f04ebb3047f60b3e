#!/usr/bin/env python3
"""Stand-in for the online score board: the real board is a game server outside this program.

It keeps the names and scores sent to it, in memory, and answers the table, best first:
  GET /board                  the table, one "name<TAB>score" a line
  GET /board?name=N&score=S   stores S for N, answers "Score S for N: rank R of T", then the table
Run: python3 stubs/board.py [port]    (port 8470 by default, on this machine only)
"""
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlparse

scores = []


class Board(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        if url.path != "/board":
            self.send_error(404)
            return
        query = parse_qs(url.query)
        lines = []
        if "name" in query and "score" in query:
            entry = (query["name"][0], int(query["score"][0]))
            scores.append(entry)
            scores.sort(key=lambda e: -e[1])
            lines.append("Score %d for %s: rank %d of %d" % (entry[1], entry[0], scores.index(entry) + 1, len(scores)))
        lines += ["%s\t%d" % e for e in scores[:10]]
        body = ("\n".join(lines) + "\n").encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "text/plain; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, format, *args):
        pass


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8470
    HTTPServer(("localhost", port), Board).serve_forever()
