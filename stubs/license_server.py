#!/usr/bin/env python3
# STAND-IN for the licence server. It answers POST /api/1/license/register and always refuses:
# it never issues a licence, so the program stays at the Free level. Start it with
#   python3 stubs/license_server.py PORT
# and point the program at it with -Dapi.server=http://127.0.0.1:PORT/
import json, sys
from http.server import BaseHTTPRequestHandler, HTTPServer

class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        request = json.loads(self.rfile.read(int(self.headers.get('Content-Length', 0))) or b'{}')
        if self.path != '/api/1/license/register':
            self.send_error(404)
            return
        body = json.dumps({'error': 'The key for %s is not valid.' % request.get('email', '')}).encode()
        self.send_response(200)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

HTTPServer(('127.0.0.1', int(sys.argv[1])), Handler).serve_forever()
