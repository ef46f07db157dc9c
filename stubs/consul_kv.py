#!/usr/bin/env python3
"""Stand-in for the Consul agent's key/value HTTP API, not Consul itself.

Only the calls that ConsulCenterConfigurationSource makes through consul-api: PUT a key,
GET a prefix with ?recurse or ?keys&separator=, DELETE a key. Data is kept in memory.
Run: python3 stubs/consul_kv.py [port]   (default 8500)
"""
import base64
import json
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

store = {}  # key -> value bytes


class Handler(BaseHTTPRequestHandler):
    def parse(self):
        url = urlsplit(self.path)
        return unquote(url.path[len('/v1/kv/'):]), parse_qs(url.query, keep_blank_values=True)

    def answer(self, status, body):
        data = json.dumps(body).encode() if body else b''
        self.send_response(status)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_PUT(self):
        key, _ = self.parse()
        store[key] = self.rfile.read(int(self.headers.get('Content-Length', 0)))
        self.answer(200, True)

    def do_DELETE(self):
        key, _ = self.parse()
        store.pop(key, None)
        self.answer(200, True)

    def do_GET(self):
        prefix, query = self.parse()
        keys = sorted(k for k in store if k.startswith(prefix))
        if 'keys' in query:
            separator = query.get('separator', [''])[0]
            body = []
            for key in keys:
                cut = key.find(separator, len(prefix)) if separator else -1
                key = key[:cut + len(separator)] if cut >= 0 else key
                if key not in body:
                    body.append(key)
        else:
            body = [{'Key': k, 'Value': base64.b64encode(store[k]).decode()} for k in keys]
        self.answer(200 if body else 404, body)


if __name__ == '__main__':
    HTTPServer(('127.0.0.1', int(sys.argv[1]) if len(sys.argv) > 1 else 8500), Handler).serve_forever()
