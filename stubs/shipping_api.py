#!/usr/bin/env python3
"""A stand-in for the shipping API behind Func.API_URL, which can't be had here.

Serves http://127.0.0.1:PORT/api/<NAME>.json: form-encoded POSTs in, JSON out, as the app's
screens call it. Replies are computed from the records in shipping_data.json (beside this file)
and the request; saves are kept in memory while it runs. A code it doesn't hold gets a "success"
other than "COMPLETE", with a "msg".

    python3 stubs/shipping_api.py PORT
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "shipping_data.json"), encoding="utf-8") as f:
    DATA = json.load(f)

SEND_FIELDS = ["send_member", "send_name", "send_surname", "send_no", "send_moo", "send_tambon",
               "send_amphur", "send_province", "send_zipcode"]
ROW_FIELDS = ["code", "id", "send_name", "send_shopname", "receive_name", "send_amphur", "send_province",
              "receive_amphur", "receive_province", "branch_name", "date_status_5", "status", "status_name",
              "send_back", "remark_code"]
JOB_FIELDS = ["code", "id", "customer_name", "date_send", "customer_address", "customer_tel", "branch_name",
              "status_name"]
DETAIL_FIELDS = ["id", "date_send", "branch_name", "customer_name", "customer_address", "quantity", "remarks",
                 "customer_tel"]


class Refused(Exception):
    """A request the records can't answer: its message goes back as "msg"."""


def find(records, code, what):
    for record in records:
        if record["code"] == code:
            return record
    raise Refused("No %s with code '%s'" % (what, code))


def remark_name(code):
    return find(DATA["remarks"], code, "remark option")["name_th"]


def driver(form):
    return find(DATA["drivers"], form.get("driver_code", ""), "driver")["code"]


def sums(rows, field):
    done = sum(row[field] for row in rows if row["status"] == "6")
    rest = sum(row[field] for row in rows if row["status"] != "6")
    return [{"total": str(done + rest), "total_Y": str(done), "total_N": str(rest)}]


def drivers(form):
    return {"data": [{"name": d["name"], "code": d["code"]} for d in DATA["drivers"]]}


def shipping_list(form):
    code, date, status = driver(form), form.get("shipping_date", ""), form.get("status", "")
    rows = [s for s in DATA["shipments"] if s["driver_code"] == code and date in ("", s["shipping_date"])
            and status in ("", s["status"])]
    cod = sum(1 for row in rows if row["cod"] > 0)
    data = [dict({f: row[f] for f in ROW_FIELDS}, remark_name=remark_name(row["remark_code"])) for row in rows]
    return {"data": data,
            "cnt": [{"total": str(len(rows)), "total_cod": str(cod), "total_normal": str(len(rows) - cod)}],
            "cod": sums(rows, "cod"), "service": sums(rows, "service")}


def shipment(form):
    return find(DATA["shipments"], form.get("shipping_code", ""), "shipment")


def sender(form):
    return {"data": {f: shipment(form)[f] for f in SEND_FIELDS}}


def save_sender(form):
    record = shipment(form)
    record.update({f: form.get(f, "") for f in SEND_FIELDS})
    return {"msg": "Sender of %s saved" % record["id"]}


def status_options(form):
    record = shipment(form)
    return {"data": DATA["remarks"], "status": record["remark_code"], "remarks": record["remarks"],
            "date_remark_change": record["date_remark_change"]}


def save_status(form):
    record = shipment(form)
    remark_name(form.get("remark_code", ""))
    record.update({f: form.get(f, "") for f in ("remark_code", "date_remark_change", "remarks")})
    return {"msg": "Status of %s saved" % record["id"]}


def receive_list(form):
    code, date = driver(form), form.get("shipping_date", "")
    jobs = [j for j in DATA["jobs"] if j["driver_code"] == code and date in ("", j["date_send"])]
    return {"data": [{f: job[f] for f in JOB_FIELDS} for job in jobs]}


def receive_detail(form):
    job = find(DATA["jobs"], form.get("coming_code", ""), "pick-up job")
    return {"data": {f: job[f] for f in DETAIL_FIELDS}}


NAMES = {
    "8F8B00C68627FA6903B4C9AB65629FAD": drivers,
    "12334298D5CD963B8D5BB6CAAAD14E01": shipping_list,
    "10ADAC0140FD27C26D9D0ACB2549329B": sender,
    "06FAA054FCFB5907C38E5C16E29B76C0": save_sender,
    "EC5B63B39BCF07C5FE4E711B5FC020B1": status_options,
    "7AF1D0083D1FCD81A8161C87A4D125CF": save_status,
    "B446F7C4A8731B0CD6AA3001D0871D68": receive_list,
    "48BB4F8517715443D484FE0715903CA2": receive_detail,
}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        path = self.path.split("?")[0]
        name = path[len("/api/"):-len(".json")] if path.startswith("/api/") and path.endswith(".json") else ""
        if name not in NAMES:
            self.send_error(404)
            return
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8")
        form = {k: v[0] for k, v in parse_qs(body, keep_blank_values=True).items()}
        try:
            reply = dict(NAMES[name](form), success="COMPLETE")
        except Refused as e:
            reply = {"success": "FAIL", "msg": str(e)}
        out = json.dumps(reply, ensure_ascii=False).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(out)))
        self.end_headers()
        self.wfile.write(out)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    print("Shipping API stand-in on http://127.0.0.1:%d/api" % port)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
