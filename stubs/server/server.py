#!/usr/bin/env python3
"""Stand-in for the app's backend, for running and testing the app on this machine only.

It plays the app's server at the fixed https://<name>.example hosts, and also stands in for the
services behind it: the SMS sender (the code is written to DIR/sms/<phone_number>), the sign-in
tokens (random, checked on every Bearer call), the payment gateway (a billing stand-in: it always
answers unpaid and never credits anything) and the AI model (the reply is made from the message).
State lives in memory; buildings, phases, units, news and new-user templates come from data.json.

  python3 server.py setup DIR                 certificate, trust store (password changeit), hosts file
  python3 server.py serve DIR [--extend FILE]  HTTPS on 127.0.0.1:443 for all nine names

--extend FILE is run once before serving with one global, `api`, a dict of:
  state    the state dict (see STATE below; accounts are keyed by national code)
  route    route(method, regex, auth=False) -> decorator for handler(req); req.args are the regex
           groups, req.query the query (one value a key), req.body the parsed JSON, req.user the
           token's account (auth=True only); return a dict/list for 200 JSON, or (status, ctype, bytes)
  Fail     raise Fail(status, detail) to answer {"detail": detail} with that status
  account  account(code_melee) -> the account, or Fail 404 "User not found"
  credit   credit(account, amount, state, description): adds to the balance and writes a ledger row
  now      now() -> ISO-8601 time with offset
"""
import base64, itertools, json, os, re, secrets, ssl, subprocess, sys, threading, traceback, types
from datetime import datetime, timedelta, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

NAMES = ['app-backend', 'app-host', 'api-host', 'backend', 'app', 'wallet-service', 'portal', 'builder-app', 'app-server']
HERE = os.path.dirname(os.path.abspath(__file__))
MEDIA = os.path.join(HERE, 'media')
TYPES = {'.png': 'image/png', '.jpg': 'image/jpeg', '.mp4': 'video/mp4'}

DATA = json.load(open(os.path.join(HERE, 'data.json'), encoding='utf-8'))
STATE = {
    'dir': None,           # DIR given to serve
    'accounts': {},        # code_melee -> account (see new_account)
    'sms': {},             # phone_number -> code waiting for gettoken
    'access': {},          # access token -> code_melee
    'refresh': {},         # refresh token -> code_melee
    'payments': {},        # gateway payment id -> {id, code_melee, amount, paid, created}
    'uploads': {},         # /media/... path -> (content type, bytes) of uploaded profile pictures
    'read_file': dict(DATA['read_file']),   # version, desc, link of api/read-file
}
IDS = itertools.count(1000)
LOCK = threading.Lock()
ROUTES = []


class Fail(Exception):
    def __init__(self, status, detail):
        super().__init__(detail)
        self.status, self.body = status, {'detail': detail}


def route(method, pattern, auth=False):
    def add(fn):
        ROUTES.append((method, re.compile(pattern), fn, auth))
        return fn
    return add


def now():
    return datetime.now(timezone(timedelta(hours=3, minutes=30))).isoformat(timespec='seconds')


def amount_of(value):
    try:
        amount = int(float(str(value).replace(',', '')))
    except (ValueError, OverflowError):
        raise Fail(400, 'Invalid amount')
    if amount <= 0:
        raise Fail(400, 'Invalid amount')
    return amount


# ---- accounts, wallets, ledger ----

def new_account(phone, code):
    tpl = DATA['new_user']
    user = {'id': next(IDS), 'first_name': None, 'last_name': None, 'full_name': None, 'bio': None,
            'profile': '/media/profile.png', 'phone_number': phone, 'code_melee': code, 'birthdate': None,
            'date_joined': now(), 'password': None, 'address': None, 'user_role': 'customer', 'mac_address': None,
            'verified': False, 'apartment': None, 'user_building': None, 'user_score': 0}
    user.update(tpl.get('user', {}))
    a = {'user': user, 'refresh': None, 'balance': 0, 'pays': [], 'plans': [], 'chats': {'aichat': [], 'aiSalesExpert': []}}
    for p in tpl.get('instalments', []):
        i = next(IDS)
        a['plans'].append(dict(p, id=i, unique_code='%s-%d' % (code, i)))
    a['prepurchases'] = [{'id': next(IDS), 'building_id': p['building_id'], 'purchase_date': p['purchase_date'],
                          'stages': [dict(s, stage_id=next(IDS), is_paid=False) for s in p['stages']]}
                         for p in tpl.get('prepurchases', [])]
    a['files'] = [dict(f) for f in tpl.get('files', [])]
    a['notifications'] = [dict(n, id=next(IDS), date=now(), seen=False) for n in tpl.get('notifications', [])]
    STATE['accounts'][code] = a
    return a


def account(code, missing='User not found'):
    a = STATE['accounts'].get(code)
    if a is None:
        raise Fail(404, missing)
    return a


def ledger(a, amount, state, description):
    a['pays'].append({'id': next(IDS), 'description': description, 'time': now(), 'value': amount, 'state': state})


def credit(a, amount, state, description):
    a['balance'] += amount
    ledger(a, amount, state, description)


def debit(a, amount, state, description, shortfall):
    if a['balance'] < amount:
        raise Fail(400, shortfall)
    a['balance'] -= amount
    ledger(a, amount, state, description)


def by_phone(phone):
    return next((a for a in STATE['accounts'].values() if a['user']['phone_number'] == phone), None)


def name_of(a):
    return a['user']['full_name'] or a['user']['phone_number']


# ---- users and sign-in ----

@route('POST', r'/api/users/register/?')
def register(req):
    phone, code = str(req.body.get('phone_number', '')).strip(), str(req.body.get('code_melee', '')).strip()
    if not phone or not code:
        raise Fail(400, 'phone_number and code_melee are required')
    owner = by_phone(phone)
    if owner and owner['user']['code_melee'] != code:
        raise Fail(400, 'This phone number is registered for other national code')
    if code in STATE['accounts'] and STATE['accounts'][code]['user']['phone_number'] != phone:
        raise Fail(400, 'This national code is registered for other phone number')
    if code not in STATE['accounts']:
        new_account(phone, code)
    sms = '%04d' % secrets.randbelow(10000)
    STATE['sms'][phone] = sms
    with open(os.path.join(STATE['dir'], 'sms', re.sub(r'[^0-9A-Za-z+]', '_', phone)), 'w') as f:
        f.write(sms)
    return {'detail': 'Verification code sent'}


@route('POST', r'/api/users/gettoken/?')
def gettoken(req):
    phone, code = str(req.body.get('phone_number', '')).strip(), str(req.body.get('code', ''))
    if not code or STATE['sms'].get(phone) != code:
        raise Fail(400, 'Invalid verification code.')
    del STATE['sms'][phone]
    a = by_phone(phone)
    access, a['refresh'] = secrets.token_hex(24), secrets.token_hex(24)
    STATE['access'][access] = STATE['refresh'][a['refresh']] = a['user']['code_melee']
    return {'access': access, 'refresh': a['refresh']}


@route('POST', r'/api/users/refresh/?')
def refresh(req):
    code = STATE['refresh'].get(str(req.body.get('refresh', '')))
    if code is None:
        raise Fail(401, 'Token is invalid or expired')
    access = secrets.token_hex(24)
    STATE['access'][access] = code
    return {'access': access}


@route('GET', r'/api/users/user/?', auth=True)
def get_user(req):
    if 'phone_number' in req.query:
        a = by_phone(req.query['phone_number'])
        if a is None:
            raise Fail(404, 'User not found')
        return {'code_melee': a['user']['code_melee'], 'full_name': a['user']['full_name']}
    a = account(req.query.get('code_melee', ''))
    return dict(a['user'], refresh_token=a['refresh'])


@route('PUT', r'/api/users/user/([^/]+)/?', auth=True)
def put_user(req):
    a, b = account(req.args[0]), req.body
    u = a['user']
    phone = b.get('phone_number') or u['phone_number']
    if by_phone(phone) not in (None, a):
        raise Fail(400, 'This phone number is registered for other national code')
    u['phone_number'] = phone
    for key in ('first_name', 'last_name', 'bio', 'birthdate', 'address'):
        if key in b:
            u[key] = b[key] or None
    u['full_name'] = ' '.join(x for x in (u['first_name'], u['last_name']) if x) or None
    if b.get('profile_code'):
        try:
            jpeg = base64.b64decode(b['profile_code'])
        except ValueError:
            raise Fail(400, 'Invalid profile_code')
        u['profile'] = '/media/profiles/%s-%d.jpg' % (u['code_melee'], next(IDS))
        STATE['uploads'][u['profile']] = ('image/jpeg', jpeg)
    return {k: v for k, v in u.items() if k != 'user_score'}


@route('GET', r'/api/read-file/?')
def read_file(req):
    return {'content': 'version={version},desc={desc},link={link}'.format(**STATE['read_file'])}


# ---- buildings and news (from data.json) ----

@route('GET', r'/api/building/?')
def buildings(req):
    return DATA['buildings']


@route('GET', r'/api/building/faz/?')
def faz(req):
    return DATA['faz']


@route('GET', r'/api/building/unit/?')
def units(req):
    return DATA['units']


@route('GET', r'/api/building/progress/([^/]+)/?')
def progress(req):
    if not any(str(b['id']) == req.args[0] for b in DATA['buildings']):
        raise Fail(404, 'Not found.')
    return DATA['progress'].get(req.args[0], [])


@route('GET', r'/api/news/?')
def news(req):
    return DATA['news']


# ---- wallet, gateway, transfers ----

@route('GET', r'/api/users/wallet/([^/]+)/?', auth=True)
def wallet(req):
    return {'balance': account(req.args[0])['balance']}


@route('POST', r'/api/users/gateway/?', auth=True)
def gateway(req):
    a, amount = account(str(req.body.get('code_melee', ''))), amount_of(req.body.get('amount'))
    pid = secrets.token_hex(8)
    STATE['payments'][pid] = {'id': pid, 'code_melee': a['user']['code_melee'], 'amount': amount, 'paid': False, 'created': now()}
    return {'redirect_url': 'https://app.example/gateway/%s/' % pid}


@route('GET', r'/gateway/([^/]+)/?')
def gateway_page(req):
    p = STATE['payments'].get(req.args[0])
    if p is None:
        raise Fail(404, 'Not found.')
    status = 'پرداخت شده' if p['paid'] else 'پرداخت نشده'
    html = ('<!DOCTYPE html><html lang="fa" dir="rtl"><head><meta charset="utf-8"><title>درگاه پرداخت</title></head>'
            '<body><h1>درگاه پرداخت آزمایشی</h1><p>مبلغ: %d ریال</p><p>وضعیت: %s</p></body></html>' % (p['amount'], status))
    return 200, 'text/html; charset=utf-8', html.encode()


@route('POST', r'/api/users/transfer/?', auth=True)
def transfer(req):
    sender, payee = account(str(req.body.get('sender', ''))), account(str(req.body.get('payee', '')))
    amount = amount_of(req.body.get('amount'))
    debit(sender, amount, 4, 'انتقال به ' + name_of(payee), 'There is not enough balance')
    credit(payee, amount, 4, 'دریافت از ' + name_of(sender))
    return {'detail': 'Transfer completed', 'amount': amount, 'balance': sender['balance']}


@route('GET', r'/api/users/userpays/([^/]+)/?', auth=True)
def userpays(req):
    a = account(req.args[0])
    if not a['pays']:
        raise Fail(404, 'User does not have any pays')
    return a['pays'][::-1]


# ---- instalment plans and pre-purchases ----

@route('GET', r'/api/building/instalmentdetail/([^/]+)/?', auth=True)
def instalments(req):
    a = account(req.args[0])
    if not a['plans']:
        raise Fail(404, 'User does not have any instalment or rent')
    return a['plans']


@route('POST', r'/api/building/instalment-pay/?', auth=True)
def instalment_pay(req):
    a, amount = account(str(req.body.get('code_melee', ''))), amount_of(req.body.get('amount'))
    plan = next((p for p in a['plans'] if p['unique_code'] == str(req.body.get('unique_code'))), None)
    if plan is None:
        raise Fail(404, 'Instalment not found')
    if plan['pays'] >= plan['number_of_instalment']:
        raise Fail(400, 'All instalments are paid')
    debit(a, amount, 2, 'قسط %d - %s' % (plan['pays'] + 1, plan['description']), 'There is not enough balance')
    plan['pays'] += 1
    plan['completion'] = plan['pays'] >= plan['number_of_instalment']
    return {'detail': 'Instalment paid', 'pays': plan['pays'], 'balance': a['balance']}


@route('GET', r'/api/building/user-prepurchase/([^/]+)/?', auth=True)
def prepurchases(req):
    a = account(req.args[0])
    if not a['prepurchases']:
        raise Fail(404, 'User does not have any pre purchases')
    by_id = {b['id']: b for b in DATA['buildings']}
    return [{'id': p['id'], 'purchase_date': p['purchase_date'],
             'building': {k: by_id[p['building_id']][k] for k in ('id', 'name', 'address')}} for p in a['prepurchases']]


@route('GET', r'/api/building/user-installments/([^/]+)/([^/]+)/?', auth=True)
def stages(req):
    a = account(req.args[1])
    found = [p for p in a['prepurchases'] if str(p['building_id']) == req.args[0]]
    if not found:
        raise Fail(404, 'User has no pre-purchase record in this building')
    return [{'stage_id': s['stage_id'], 'pay_date': s['pay_date'], 'stage_title': s['stage_title'], 'amount': s['amount'],
             'description': s['description'], 'fee_percent': s['fee_percent'], 'user_payment': {'is_paid': s['is_paid']}}
            for p in found for s in p['stages']]


@route('POST', r'/api/building/pay-stage-instalment/?', auth=True)
def pay_stage(req):
    a, amount = account(str(req.body.get('code_melee', ''))), amount_of(req.body.get('amount'))
    stage = next((s for p in a['prepurchases'] for s in p['stages'] if str(s['stage_id']) == str(req.body.get('stage_id'))), None)
    if stage is None:
        raise Fail(404, 'Stage not found')
    if stage['is_paid']:
        raise Fail(400, 'This stage is already paid')
    debit(a, amount, 2, 'پرداخت ' + stage['stage_title'], 'Insufficient balance.')
    stage['is_paid'] = True
    score = amount // 1000000          # one point for each million rial paid
    a['user']['user_score'] += score
    return {'detail': 'Payment successful', 'data': {'score_earned': score, 'balance': a['balance']}}


# ---- notifications, files, AI chats ----

@route('GET', r'/api/users/publicnotifivcation/?')
def public_notifications(req):
    return DATA['public_notifications']


@route('GET', r'/api/users/privatenotification/user/([^/]+)/?', auth=True)
def private_notifications(req):
    return account(req.args[0])['notifications']


@route('PUT', r'/api/users/privatenotification/item/([^/]+)/?', auth=True)
def seen(req):
    n = next((n for a in STATE['accounts'].values() for n in a['notifications'] if str(n['id']) == req.args[0]), None)
    if n is None:
        raise Fail(404, 'Not found.')
    n['seen'] = bool(req.body.get('seen', True))
    return n


@route('GET', r'/api/users/userfiles/([^/]+)/?', auth=True)
def files(req):
    return account(req.args[0])['files']


@route('GET', r'/api/users/(aichat|aiSalesExpert)/([^/]+)/?', auth=True)
def chat_history(req):
    return account(req.args[1], 'User does not exist')['chats'][req.args[0]]


@route('POST', r'/api/users/(aichat|aiSalesExpert)/?', auth=True)
def chat_send(req):
    code, message = str(req.body.get('code_melee', '')), str(req.body.get('message', ''))
    chat = account(code, 'User does not exist')['chats'][req.args[0]]
    if req.args[0] == 'aichat':
        answer = 'دستیار هوشمند: پیام شما «%s» دریافت شد. این پاسخ آزمایشی از روی همان پیام ساخته شده است.' % message
    else:
        answer = 'کارشناس فروش: درباره «%s» پرسیدید.' % message
        if req.body.get('system'):
            answer += '\n\nاطلاعات پروژه:\n' + str(req.body['system'])
    chat.append({'id': next(IDS), 'message': message, 'date': now(), 'sender': code, 'getter': 'gpt'})
    reply = {'id': next(IDS), 'message': answer, 'date': now(), 'sender': 'gpt', 'getter': code}
    chat.append(reply)
    return reply


# ---- media ----

@route('GET', r'/media/(.+)')
def media(req):
    path = '/media/' + req.args[0]
    if path in STATE['uploads']:
        return (200,) + STATE['uploads'][path]
    name = os.path.basename(req.args[0])
    file = os.path.join(MEDIA, name)
    if name != req.args[0] or not os.path.isfile(file):
        raise Fail(404, 'Not found.')
    with open(file, 'rb') as f:
        return 200, TYPES.get(os.path.splitext(name)[1], 'application/octet-stream'), f.read()


# ---- HTTP ----

class Handler(BaseHTTPRequestHandler):
    def log_message(self, *args):
        pass

    def handle_one(self):
        url = urlsplit(self.path)
        raw = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        for method, pattern, fn, auth in ROUTES:
            m = pattern.fullmatch(url.path)
            if method != self.command or not m:
                continue
            try:
                with LOCK:
                    req = types.SimpleNamespace(args=m.groups(), query={k: v[0] for k, v in parse_qs(url.query).items()},
                                                headers=self.headers, body={}, user=None)
                    if auth:
                        req.user = self.authorize()
                    if raw:
                        try:
                            req.body = json.loads(raw.decode('utf-8'))
                        except ValueError:
                            raise Fail(400, 'JSON parse error')
                    result = fn(req)
            except Fail as e:
                result = e.status, 'application/json', json.dumps(e.body, ensure_ascii=False).encode()
            except Exception:
                traceback.print_exc()
                result = 500, 'application/json', b'{"detail": "Server error"}'
            break
        else:
            result = 404, 'application/json', b'{"detail": "Not found."}'
        if not isinstance(result, tuple):
            result = 200, 'application/json', json.dumps(result, ensure_ascii=False).encode()
        status, ctype, body = result
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def authorize(self):
        header = self.headers.get('Authorization')
        if header is None:
            raise Fail(401, 'Authentication credentials were not provided.')
        parts = header.split()
        code = STATE['access'].get(parts[1]) if len(parts) == 2 and parts[0] == 'Bearer' else None
        if code is None:
            raise Fail(401, 'Given token not valid for any token type')
        return STATE['accounts'][code]

    do_GET = do_POST = do_PUT = do_DELETE = do_PATCH = handle_one


class Server(ThreadingHTTPServer):
    daemon_threads = True

    def finish_request(self, request, client_address):
        # TLS is set up in the connection's own thread, so a slow handshake holds up nobody else.
        with self.tls.wrap_socket(request, server_side=True) as conn:
            self.RequestHandlerClass(conn, client_address, self)

    def handle_error(self, request, client_address):
        e = sys.exc_info()[1]
        if not isinstance(e, (ssl.SSLError, ConnectionError)):
            super().handle_error(request, client_address)


def setup(d):
    os.makedirs(d, exist_ok=True)
    cert, key, store = (os.path.join(d, n) for n in ('cert.pem', 'key.pem', 'trust.jks'))
    fresh = not (os.path.exists(cert) and os.path.exists(key))
    if fresh:
        san = ','.join('DNS:%s.example' % n for n in NAMES)
        subprocess.run(['openssl', 'req', '-x509', '-newkey', 'rsa:2048', '-nodes', '-days', '3650', '-keyout', key,
                        '-out', cert, '-subj', '/CN=app.example', '-addext', 'subjectAltName=' + san],
                       check=True, capture_output=True)
    if fresh or not os.path.exists(store):
        if os.path.exists(store):
            os.remove(store)
        subprocess.run(['keytool', '-importcert', '-noprompt', '-alias', 'stand-in', '-file', cert, '-keystore', store,
                        '-storepass', 'changeit'], check=True, capture_output=True)
    with open(os.path.join(d, 'hosts'), 'w') as f:
        f.writelines('127.0.0.1 %s.example\n' % n for n in NAMES)


def serve(d, extend=None):
    STATE['dir'] = d
    os.makedirs(os.path.join(d, 'sms'), exist_ok=True)
    if extend:
        api = {'state': STATE, 'route': route, 'Fail': Fail, 'account': account, 'credit': credit, 'now': now}
        with open(extend, encoding='utf-8') as f:
            exec(compile(f.read(), extend, 'exec'), {'api': api, '__file__': extend, '__name__': 'extend'})
    tls = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    tls.load_cert_chain(os.path.join(d, 'cert.pem'), os.path.join(d, 'key.pem'))
    server = Server(('127.0.0.1', 443), Handler)
    server.tls = tls
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == '__main__':
    args = sys.argv[1:]
    if len(args) == 2 and args[0] == 'setup':
        setup(args[1])
    elif len(args) in (2, 4) and args[0] == 'serve' and (len(args) == 2 or args[2] == '--extend'):
        serve(args[1], args[3] if len(args) == 4 else None)
    else:
        sys.exit(__doc__)
