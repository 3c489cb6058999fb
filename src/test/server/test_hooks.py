"""Test-only routes, loaded by `server.py serve DIR --extend src/test/server/test_hooks.py`.

The stand-in's gateway never pays; these routes are the only way money enters a wallet.
  POST /test/gateway/pay/      {"id": payment id} or {"code_melee": C} (that user's latest unpaid
                               payment) -> marks it paid, credits the wallet (ledger row state 1),
                               answers {"id", "amount", "balance"}; 404 when there is none
  GET  /test/gateway/?code_melee=C -> that user's gateway payments, oldest first
  POST /test/read-file/        {"version": V, "desc": D, "link": L} (any of them) -> what
                               api/read-file announces from now on
  POST /test/expire-tokens/    {"code_melee": C} -> forgets C's access tokens, so the next Bearer
                               call answers 401 "Given token not valid for any token type"
  POST /test/files/            {"code_melee": C, "files": [...]} -> replaces C's contract files
                               (api/users/userfiles), answers them
"""
state, route, Fail = api['state'], api['route'], api['Fail']


@route('POST', r'/test/gateway/pay/?')
def pay(req):
    pid, code = req.body.get('id'), req.body.get('code_melee')
    unpaid = [p for p in state['payments'].values() if not p['paid'] and (p['id'] == pid or p['code_melee'] == code)]
    if not unpaid:
        raise Fail(404, 'No unpaid payment')
    p = unpaid[-1]
    p['paid'] = True
    a = api['account'](p['code_melee'])
    api['credit'](a, p['amount'], 1, 'افزایش موجودی از درگاه پرداخت')
    return {'id': p['id'], 'amount': p['amount'], 'balance': a['balance']}


@route('GET', r'/test/gateway/?')
def payments(req):
    return [p for p in state['payments'].values() if p['code_melee'] == req.query.get('code_melee')]


@route('POST', r'/test/read-file/?')
def read_file(req):
    state['read_file'].update({k: str(v) for k, v in req.body.items() if k in ('version', 'desc', 'link')})
    return state['read_file']


@route('POST', r'/test/expire-tokens/?')
def expire_tokens(req):
    code = req.body.get('code_melee')
    for token in [t for t, c in state['access'].items() if c == code]:
        del state['access'][token]
    return {'detail': 'expired'}


@route('POST', r'/test/files/?')
def set_files(req):
    a = api['account'](req.body.get('code_melee'))
    a['files'] = list(req.body.get('files', []))
    return a['files']
