#!/usr/bin/env python3
# STAND-IN for the update server. It answers GET /api/1/update/<productId> with the latest version
# it was started with. Start it with
#   python3 stubs/update_server.py PORT LATEST_VERSION
# and point the program at it with -Dapi.server=http://127.0.0.1:PORT/
import json, sys
from http.server import BaseHTTPRequestHandler, HTTPServer

class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        if not self.path.startswith('/api/1/update/'):
            self.send_error(404)
            return
        body = json.dumps({'version': sys.argv[2], 'uri': 'http://127.0.0.1:%s/download/%s' % (sys.argv[1], sys.argv[2])}).encode()
        self.send_response(200)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

HTTPServer(('127.0.0.1', int(sys.argv[1])), Handler).serve_forever()
