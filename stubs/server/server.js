// A plain stand-in for the game's backend server: it answers the app's requests from seed.json and keeps every change in memory.
// Run: node stubs/server/server.js <port> [seed file, default seed.json beside this file]   (listens on 127.0.0.1 only, prints "listening <port>" once ready; no npm packages)
'use strict';
const http = require('http'), fs = require('fs'), path = require('path'), zlib = require('zlib'), crypto = require('crypto');

const seed = JSON.parse(fs.readFileSync(process.argv[3] || path.join(__dirname, 'seed.json'), 'utf8'));
const PAGE = 50, BUDGET = seed.presupuesto || 100;
const clubs = {}; seed.clubs.forEach(c => { clubs[c.key] = c; });
const players = {}; seed.players.forEach(p => { players[p.id] = p; });
const round2 = x => Math.round(x * 100) / 100;

// ---- users (named ones from the seed, plus the generated ones the seed's rule asks for)
const users = [], byName = {}, tokens = {}, avatars = {};
const squadOf = e => !e ? [] : e.titulares.map(id => ({ id, titular: true, capitan: id === e.capitan, subsorder: 0 }))
  .concat(e.suplentes.map((id, i) => ({ id, titular: false, capitan: false, subsorder: i })));
function addUser(u) {
  const x = Object.assign({}, u, { squad: squadOf(u.equipo), preds: {} });
  (u.pronosticos || []).forEach(([id, gl, gv, joker]) => { x.preds[id] = { gl, gv, joker }; });
  delete x.equipo; delete x.pronosticos;
  users.push(x); byName[x.username.toLowerCase()] = x;
  return x;
}
seed.users.forEach(addUser);
const gen = seed.generated;
if (gen) {
  const tpl = seed.users.find(u => u.username === gen.squadFrom) || {};
  const span = gen.puntosMax - gen.puntosMin + 1;
  for (let i = 1; i <= gen.count; i++) {
    const name = gen.prefix + String(i).padStart(gen.digits || 3, '0');
    addUser({ username: name, password: gen.password, email: name + '@ffsv.test', firstname: 'Jugador', lastname: String(i),
      gender: i % 2 ? 'M' : 'F', city: 'San Salvador', phone: '', birthdate: '1990-01-01', teamname: 'FC ' + name, avatar: 'default',
      eqfav: seed.clubs[i % seed.clubs.length].key, puntos: gen.puntosMin + (i * 37) % span, puntosjornada: (i * 7) % 45,
      movement: (i % 3) - 1, ptsdesc: 0, transferencias: tpl.transferencias || 0, wildcard: 0, banco: tpl.banco || BUDGET,
      equipo: tpl.equipo || null, pronosticos: [] });
  }
}
const ligas = seed.ligas.map(l => ({ idliga: l.idliga, nombre: l.nombre,
  miembros: l.miembros.map(n => byName[n.toLowerCase()]).filter(Boolean) }));
if (gen) users.filter(u => u.username.startsWith(gen.prefix)).forEach(u =>
  (gen.ligas || []).forEach(id => { const l = ligas.find(x => x.idliga === id); if (l) l.miembros.push(u); }));
const retos = seed.retos.map(r => Object.assign({}, r));
const partidos = seed.partidos.map(m => Object.assign({}, m));
let avatarSeq = 0;

// ---- helpers
const sorted = (list, key = 'puntos') => list.slice().sort((a, b) => b[key] - a[key] || a.username.localeCompare(b.username));
const row = (u, i, key = 'puntos') => ({ posicion: i + 1, username: u.username, puntos: Math.round(u[key]), movement: u.movement, avatar: u.avatar });
const pj = (p, extra) => Object.assign({ idjugador: p.id, nombre: p.nombre, apellido: p.apellido, posicion: p.posicion,
  sobrenombre: p.sobrenombre, precio: p.precio, puntos: p.puntos, numero: p.numero, equipo: p.equipo, estado: p.estado,
  nombreEquipo: clubs[p.equipo].nombre, path: p.path }, extra);
const squadJson = u => u.squad.slice().sort((a, b) => (b.titular - a.titular) ||
  (a.titular ? players[a.id].posicion - players[b.id].posicion : a.subsorder - b.subsorder))
  .map(s => pj(players[s.id], { capitan: s.capitan, titular: s.titular, subsorder: s.subsorder }));
const current = () => seed.jornadas.find(j => j.id === seed.jornadaActual) || seed.jornadas[seed.jornadas.length - 1];
const cost = ids => round2(ids.reduce((s, id) => s + players[id].precio, 0));
const inSquad = (u, id) => u.squad.find(s => s.id === Number(id));
const sign = x => (x > 0) - (x < 0);

// ---- squad changes
function substitute(u, inId, outId) {
  let a = inSquad(u, inId), b = inSquad(u, outId);
  if (!a || !b) return 'El jugador no está en tu equipo';
  if (a.titular && !b.titular) [a, b] = [b, a];
  if (a.titular || !b.titular) return 'Debe entrar un suplente por un titular';
  const pa = players[a.id].posicion, pb = players[b.id].posicion;
  if ((pa === 0) !== (pb === 0)) return 'El portero solo puede cambiarse por otro portero';
  const n = [0, 0, 0, 0];
  u.squad.forEach(s => { if (s.titular && s !== b) n[players[s.id].posicion]++; });
  n[pa]++;
  if (n[1] < 3 || n[2] < 3 || n[3] < 1) return 'La formación no es válida';
  a.titular = true; b.titular = false;
  [a.subsorder, b.subsorder] = [b.subsorder, a.subsorder];
  return 'OK';
}

function sendteam(u, q) {
  if (u.squad.length) return 'E002';
  const ids = String(q.ids || '').split('|').map(s => s.trim()).filter(Boolean).map(s => {
    const m = /^[a-z]*\d*\.(\d+)(\.\d+)?$/i.exec(s); return m ? Number(m[1]) : NaN; });
  if (ids.length !== 15 || ids.some(id => !players[id])) return 'E001';
  if (new Set(ids).size !== 15) return 'E003';
  const n = [0, 0, 0, 0], club = {};
  ids.forEach(id => { const p = players[id]; n[p.posicion]++; club[p.equipo] = (club[p.equipo] || 0) + 1; });
  if (n.join() !== '2,5,5,3') return 'E001';
  if (Object.values(club).some(c => c > seed.limite)) return 'E004';
  const total = cost(ids);
  if (total > BUDGET) return 'E005';
  // starters 1-4-4-2 in the order sent; the rest to the bench: keeper 0, then defender, midfielder, forward 1..3
  const want = [1, 4, 4, 2], took = [0, 0, 0, 0], bench = [];
  u.squad = [];
  ids.forEach(id => {
    const pos = players[id].posicion;
    if (took[pos] < want[pos]) { took[pos]++; u.squad.push({ id, titular: true, capitan: false, subsorder: 0 }); } else bench.push(id);
  });
  bench.sort((a, b) => players[a].posicion - players[b].posicion)
    .forEach((id, i) => u.squad.push({ id, titular: false, capitan: false, subsorder: i }));
  (u.squad.find(s => s.titular && players[s.id].posicion === 3) || u.squad[0]).capitan = true;
  u.banco = round2(BUDGET - total);
  return 'E000';
}

// ---- quiniela
const toCome = () => partidos.filter(m => m.estado !== 2);
const played = () => partidos.filter(m => m.estado === 2);
function tendencies(m) {
  const c = [0, 0, 0];
  users.forEach(x => { const p = x.preds[m.idpartido]; if (p) c[1 - sign(p.gl - p.gv)]++; });
  const n = c[0] + c[1] + c[2];
  if (!n) return m.tendencia || [34, 33, 33];
  const l = Math.round(c[0] * 100 / n), e = Math.round(c[1] * 100 / n);
  return [l, e, 100 - l - e];
}
function matchJson(m, u) {
  const p = u.preds[m.idpartido], [l, e, v] = tendencies(m);
  return { idpartido: m.idpartido, local: m.local, visitante: m.visitante, goleslocal: p ? p.gl : 0, golesvisitante: p ? p.gv : 0,
    estado: m.estado, fecha: m.fecha, joker: p ? !!p.joker : false, localgana: l, empatan: e, visitantegana: v,
    pronosticado: !!p, nombreLocal: clubs[m.local].nombre, nombreVisitante: clubs[m.visitante].nombre };
}
const quinielaPoints = (m, p) => (p.gl === m.goleslocal && p.gv === m.golesvisitante) ? 3 :
  sign(p.gl - p.gv) === sign(m.goleslocal - m.golesvisitante) ? 1 : 0;

// ---- challenges
const involves = (r, u) => r.retador === u.username || r.retado === u.username;
function retoJson(r) {
  const a = byName[r.retador.toLowerCase()], b = byName[r.retado.toLowerCase()];
  return { id: r.id, retador: a.username, retado: b.username, avatarRetador: a.avatar, avatarRetado: b.avatar,
    puntosRetador: r.estado === 2 ? r.puntosRetador : a.puntosjornada, puntosRetado: r.estado === 2 ? r.puntosRetado : b.puntosjornada,
    jornada: r.jornada };
}
const retoList = (u, f) => ({ resultado: 'OK', jornada: seed.jornadaActual, retos: retos.filter(r => f(r) && involves(r, u)).map(retoJson) });

// ---- apiMobile2.ashx activities (keys lower-case; u is the user of the token, null for the open ones)
const OPEN = { login: 1, playeractivity: 1, showteam: 1 };
const A = {
  login(q) {
    const u = byName[String(q.username || '').trim().toLowerCase()];
    if (!u || u.password !== q.password) return { resultado: 'Usuario o contraseña incorrectos' };
    const t = crypto.randomBytes(16).toString('hex');
    tokens[t] = u;
    return { resultado: 'OK', token: t, username: u.username, eqfav: u.eqfav, avatar: u.avatar };
  },
  findusers(q) {
    const w = String(q.who || '').trim().toLowerCase();
    const rows = sorted(users).map((x, i) => [x, i]).filter(([x]) => x.username.toLowerCase().includes(w));
    return { resultado: 'OK', resultados: rows.map(([x, i]) => row(x, i)) };
  },
  getmyleagues(q, u) {
    return { resultado: 'OK', resultados: ligas.filter(l => l.miembros.includes(u)).map(l => ({ idliga: l.idliga,
      leaguename: l.nombre, posicion: sorted(l.miembros).indexOf(u) + 1, movement: u.movement })) };
  },
  leaguedetail(q, u) {
    const l = ligas.find(x => x.idliga === Number(q.leagueid));
    if (!l) return { resultado: 'La liga no existe' };
    const list = sorted(l.miembros), pages = Math.max(1, Math.ceil(list.length / PAGE));
    let p = parseInt(q.pagina, 10); if (isNaN(p)) p = 1;
    if (p === -1) { const i = list.indexOf(u); p = i < 0 ? 1 : Math.floor(i / PAGE) + 1; }
    else if (p === -2 || p > pages) p = pages;
    else if (p < 1) p = 1;
    return { resultado: 'OK', pagina: p, resultados: list.slice((p - 1) * PAGE, p * PAGE).map((x, i) => row(x, (p - 1) * PAGE + i)) };
  },
  crearliga(q, u) {
    const name = String(q.leaguename || '').trim();
    if (!name) return { resultado: 'Escribe un nombre para la liga' };
    const id = ligas.reduce((m, l) => Math.max(m, l.idliga), 0) + 1;
    ligas.push({ idliga: id, nombre: name, miembros: [u] });
    return { resultado: 'OK', idliga: id };
  },
  unirseliga(q, u) {
    const l = ligas.find(x => String(x.idliga) === String(q.leagueid || '').trim());
    if (!l) return { resultado: 'La liga no existe' };
    if (l.miembros.includes(u)) return { resultado: 'Ya perteneces a esta liga' };
    l.miembros.push(u);
    return { resultado: 'OK', idliga: l.idliga };
  },
  getquinielamatches(q, u) {
    const ms = toCome();
    return { resultado: ms.length ? 'OK' : 'No Data', partidos: ms.map(m => matchJson(m, u)) };
  },
  setquinielamatches(q, u) {
    let n = 0;
    String(q.pronosticos || '').split('|').filter(s => s.trim()).forEach(s => {
      const [id, gl, gv, j] = s.split(',').map(x => x.trim());
      const m = toCome().find(x => x.idpartido === Number(id));
      if (m && /^\d+$/.test(gl) && /^\d+$/.test(gv)) { u.preds[m.idpartido] = { gl: +gl, gv: +gv, joker: String(j).toLowerCase() === 'true' }; n++; }
    });
    if (!n) return { resultado: 'No se recibieron pronósticos válidos' };
    return { resultado: 'OK', partidos: toCome().map(m => matchJson(m, u)) };
  },
  getquinielaresults(q, u) {
    const ms = played().filter(m => u.preds[m.idpartido]);
    return { resultado: ms.length ? 'OK' : 'No Data', partidos: ms.map(m => { const p = u.preds[m.idpartido]; return {
      idpartido: m.idpartido, local: m.local, visitante: m.visitante, goleslocal: m.goleslocal, golesvisitante: m.golesvisitante,
      pgoleslocal: p.gl, pgolesvisitante: p.gv, joker: !!p.joker, puntos: quinielaPoints(m, p),
      nombreLocal: clubs[m.local].nombre, nombreVisitante: clubs[m.visitante].nombre }; }) };
  },
  playeractivity(q) {
    const p = players[Number(q.playerid)];
    if (!p) return { resultado: 'Jugador no encontrado' };
    return Object.assign({ resultado: 'OK' }, pj(p), { actuaciones: p.actuaciones });
  },
  playertransferlist(q, u) {
    const s = inSquad(u, q.playerout);
    if (!s) return { resultado: 'El jugador no está en tu equipo', jugadores: [] };
    const pos = players[s.id].posicion;
    return { resultado: 'OK', jugadores: seed.players.filter(p => p.posicion === pos && !inSquad(u, p.id)).map(p => pj(p)) };
  },
  maketransfer(q, u) {
    const s = inSquad(u, q.playerout), pin = players[Number(q.playerin)];
    if (!s) return { resultado: 'El jugador no está en tu equipo' };
    if (!pin) return { resultado: 'Jugador no encontrado' };
    if (inSquad(u, pin.id)) return { resultado: 'El jugador ya está en tu equipo' };
    if (pin.posicion !== players[s.id].posicion) return { resultado: 'El jugador debe ser de la misma posición' };
    if (u.transferencias <= 0) return { resultado: 'No te quedan transferencias' };
    const money = round2(u.banco + players[s.id].precio);
    if (money < pin.precio) return { resultado: 'No tienes suficiente dinero' };
    u.banco = round2(money - pin.precio); u.transferencias--; s.id = pin.id;
    return { resultado: 'OK' };
  },
  ultimosretos: (q, u) => retoList(u, r => r.estado === 1),
  invitacionesretos: (q, u) => ({ resultado: 'OK', jornada: seed.jornadaActual,
    retos: retos.filter(r => r.estado === 0 && r.retado === u.username).map(retoJson) }),
  retospasados: (q, u) => retoList(u, r => r.estado === 2),
  historialretos(q, u) {
    const h = {};
    retos.filter(r => r.estado === 2 && involves(r, u)).forEach(r => {
      const me = r.retador === u.username, rival = byName[(me ? r.retado : r.retador).toLowerCase()];
      const pf = me ? r.puntosRetador : r.puntosRetado, pc = me ? r.puntosRetado : r.puntosRetador;
      const x = h[rival.username] = h[rival.username] || { rival: rival.username, avatar: rival.avatar, nombreEquipo: rival.teamname, pg: 0, pe: 0, pp: 0, pf: 0, pc: 0 };
      x[pf > pc ? 'pg' : pf === pc ? 'pe' : 'pp']++; x.pf += pf; x.pc += pc;
    });
    return { resultado: 'OK', historial: Object.values(h) };
  },
  aceptarreto(q, u) {
    const r = retos.find(x => x.id === Number(q.idreto) && x.estado === 0 && x.retado === u.username);
    if (!r) return { resultado: 'El reto no existe' };
    r.estado = 1;
    return { resultado: 'OK' };
  },
  enviarreto(q, u) {
    const o = byName[String(q.retado || '').trim().toLowerCase()];
    if (!o) return { resultado: 'El usuario no existe' };
    if (o === u) return { resultado: 'No puedes retarte a ti mismo' };
    if (retos.some(r => r.estado < 2 && involves(r, u) && involves(r, o))) return { resultado: 'Ya tienes un reto con ese usuario' };
    const id = retos.reduce((m, r) => Math.max(m, r.id), 0) + 1;
    retos.push({ id, retador: u.username, retado: o.username, estado: 0, jornada: seed.jornadaActual });
    return { resultado: 'OK', idreto: id };
  },
  showteam(q) {
    const o = byName[String(q.teamtoshow || '').trim().toLowerCase()];
    if (!o) return { resultado: 'El usuario no existe' };
    return { resultado: 'OK', username: o.username, availabletransfers: o.transferencias, banco: o.banco, eqfav: o.eqfav,
      nombreequipo: o.teamname, wildcard: o.wildcard, rankingjornada: sorted(users, 'puntosjornada').indexOf(o) + 1,
      puntosjornada: o.puntosjornada, puntos: o.puntos, avatar: o.avatar, jugadores: squadJson(o) };
  },
  dreamteam(q) {
    const js = seed.jornadas.filter(j => j.estado === 2);
    const n = parseInt(q.jornada, 10) || 0;
    const jornadas = js.map(j => ({ id: j.id, nombre: j.nombre }));
    if (n < 0 || n > js.length) return { resultado: 'Jornada no encontrada', jugadores: [], jornadas };
    const jid = n ? js[n - 1].id : 0;
    const pts = p => jid ? ((p.actuaciones.find(a => a.jornada === jid) || {}).pts || 0) : p.puntos;
    const by = [0, 1, 2, 3].map(pos => seed.players.filter(p => p.posicion === pos).sort((a, b) => pts(b) - pts(a) || a.id - b.id));
    const sum = (pos, k) => by[pos].slice(0, k).reduce((s, p) => s + pts(p), 0);
    let best = null, bestPts = -Infinity;
    [[4, 4, 2], [4, 3, 3]].forEach(f => {
      const t = sum(1, f[0]) + sum(2, f[1]) + sum(3, f[2]);
      if (t > bestPts) { bestPts = t; best = f; }
    });
    const xi = [by[0][0]].concat(by[1].slice(0, best[0]), by[2].slice(0, best[1]), by[3].slice(0, best[2]));
    return { resultado: 'OK', jornada: n ? js[n - 1].nombre : 'Torneo', formacion: '1-' + best.join('-'),
      jugadores: xi.map(p => pj(p, { puntos: pts(p) })), jornadas };
  },
  getmyprofile(q, u) {
    return { resultado: 'OK', username: u.username, email: u.email, firstname: u.firstname, lastname: u.lastname, gender: u.gender,
      eqfav: u.eqfav, teamname: u.teamname, city: u.city, avatar: u.avatar, phone: u.phone, birthdate: u.birthdate + 'T00:00:00' };
  },
  setprofile(q, u) {
    ['firstname', 'lastname', 'eqfav', 'city', 'gender', 'teamname', 'phone'].forEach(k => { if (q[k] !== undefined) u[k] = String(q[k]); });
    if (q.fechanac !== undefined) {
      if (!/^\d{4}-\d{2}-\d{2}$/.test(q.fechanac)) return { resultado: 'Fecha de nacimiento no válida' };
      u.birthdate = q.fechanac;
    }
    return { resultado: 'OK' };
  },
  checkifteamcreated: (q, u) => ({ resultado: u.squad.length ? 'OK' : 'Empty' }),
  getall: () => ({ resultado: 'OK', limite: seed.limite, presupuesto: BUDGET, jugadores: seed.players.map(p => pj(p)) }),
  sendteam: (q, u) => ({ resultado: sendteam(u, q) }),
  myteam: (q, u) => ({ resultado: 'OK', jugadores: squadJson(u), nombreequipo: u.teamname, wildcard: u.wildcard, banco: u.banco,
    availabletransfers: u.transferencias, ptsdesc: u.ptsdesc, estado: seed.jornadaEstado, jornada: current().nombre }),
  changesubsorder(q, u) {
    const a = inSquad(u, q.playera), b = inSquad(u, q.playerb);
    if (!a || !b) return { resultado: 'El jugador no está en tu equipo' };
    if (a.titular && b.titular) return { resultado: 'Ambos jugadores son titulares' };
    if (a.titular !== b.titular) return { resultado: substitute(u, q.playera, q.playerb) };
    [a.subsorder, b.subsorder] = [b.subsorder, a.subsorder];
    return { resultado: 'OK' };
  },
  setwildcard(q, u) {
    if (u.wildcard) return { resultado: 'E1' };
    u.wildcard = 1; u.transferencias = Math.max(u.transferencias, seed.transferencias);
    return { resultado: 'E0' };
  },
  setcaptain(q, u) {
    const s = inSquad(u, q.playerid);
    if (!s) return { resultado: 'El jugador no está en tu equipo' };
    u.squad.forEach(x => { x.capitan = x === s; });
    return { resultado: 'OK' };
  },
  substitution: (q, u) => ({ resultado: substitute(u, q.playerin, q.playerout) }),
};

function api(q) {
  const act = String(q.activity || '').toLowerCase(), h = A[act];
  if (!h) return { resultado: 'Error', mensaje: 'Actividad desconocida' };
  if (OPEN[act]) return h(q, null);
  const u = tokens[q.fantasytoken];
  return u ? h(q, u) : { resultado: 'Error', mensaje: 'Token no válido' };
}

function rankings(q) {
  const conc = seed.concursos.find(c => String(c.idConcurso) === String(q.ranking)) || seed.concursos.find(c => c.defecto) || seed.concursos[0];
  const list = sorted(users, conc.campo), pages = Math.max(1, Math.ceil(list.length / PAGE));
  let p = parseInt(q.page, 10); if (isNaN(p)) p = 0;
  if (p === -1) {
    const me = String(q.me || q.username || '').toLowerCase(), i = list.findIndex(u => u.username.toLowerCase() === me);
    p = i < 0 ? 0 : Math.floor(i / PAGE);
  } else if (p < 0) p = 0; else if (p >= pages) p = pages - 1;
  return { page: p, concurso: conc.nombreConcurso, concursoId: conc.idConcurso,
    resultados: list.slice(p * PAGE, (p + 1) * PAGE).map((u, i) => row(u, p * PAGE + i, conc.campo)),
    concursos: seed.concursos.map(c => ({ idConcurso: c.idConcurso, nombreConcurso: c.nombreConcurso })) };
}

function recover(q) {
  const k = String(q.username || '').trim().toLowerCase();
  const u = k && (byName[k] || users.find(x => String(x.email).toLowerCase() === k));
  return u ? { success: 1, email: u.email, username: u.username } : { success: 0 };
}

function upload(q) {
  const u = tokens[q.token] || tokens[q.fantasytoken];
  if (!u) return { resultado: 'Error' };
  const buf = Buffer.from(String(q.base64 || '').replace(/ /g, '+'), 'base64');
  if (!buf.length) return { resultado: 'Error' };
  const key = u.username.toLowerCase() + '_' + (++avatarSeq);
  avatars[key] = buf; u.avatar = key;
  return { resultado: 'OK', avatar: key };
}

// ---- placeholder image: a small solid-colour PNG built here
function png(w, h, rgb) {
  const T = []; for (let n = 0; n < 256; n++) { let c = n; for (let k = 0; k < 8; k++) c = c & 1 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1; T[n] = c >>> 0; }
  const crc = b => { let c = 0xFFFFFFFF; for (const x of b) c = T[(c ^ x) & 255] ^ (c >>> 8); return (c ^ 0xFFFFFFFF) >>> 0; };
  const chunk = (type, data) => { const td = Buffer.concat([Buffer.from(type), data]), l = Buffer.alloc(4), c = Buffer.alloc(4);
    l.writeUInt32BE(data.length); c.writeUInt32BE(crc(td)); return Buffer.concat([l, td, c]); };
  const ihdr = Buffer.alloc(13); ihdr.writeUInt32BE(w, 0); ihdr.writeUInt32BE(h, 4); ihdr[8] = 8; ihdr[9] = 2;
  const line = Buffer.alloc(1 + w * 3); for (let x = 0; x < w; x++) line.set(rgb, 1 + x * 3);
  return Buffer.concat([Buffer.from([137, 80, 78, 71, 13, 10, 26, 10]), chunk('IHDR', ihdr),
    chunk('IDAT', zlib.deflateSync(Buffer.concat(Array(h).fill(line)))), chunk('IEND', Buffer.alloc(0))]);
}
// one colour per kind: a light jersey under the grey shirt number, a light avatar on the green header
const PLACEHOLDERS = { camisetas: png(16, 16, [255, 248, 225]), logos: png(16, 16, [30, 136, 229]),
  avatars: png(16, 16, [144, 202, 249]), foto: png(16, 16, [255, 167, 38]), status: png(16, 16, [229, 57, 53]) };

// ---- HTTP
function send(res, code, type, body) { res.writeHead(code, { 'Content-Type': type, 'Content-Length': body.length }); res.end(body); }
const json = (res, o) => send(res, 200, 'application/json; charset=utf-8', Buffer.from(JSON.stringify(o)));
function parseBody(body) {
  const t = body.trim();
  if (t.startsWith('{')) { try { return JSON.parse(t); } catch (e) { return {}; } }
  return Object.fromEntries(new URLSearchParams(body));
}
function route(req, res, body) {
  const url = new URL(req.url.replace(/^\/+/, '/'), 'http://127.0.0.1'); // "//app/..." is "/app/..."
  const rawPath = url.pathname.replace(/\/+/g, '/'), p = rawPath.toLowerCase();
  const q = Object.assign(Object.fromEntries(url.searchParams), parseBody(body));
  if (p === '/app/apimobile2.ashx') return json(res, api(q));
  if (p === '/app/rankings.ashx') return json(res, rankings(q));
  if (p === '/app/pwdrecoverynew.ashx') return json(res, recover(q));
  if (p === '/uploadpicture.ashx') return json(res, upload(q));
  const av = /^\/img\/avatars\/(.+)\.jpg$/i.exec(rawPath), key = av && decodeURIComponent(av[1]).toLowerCase();
  if (key && avatars[key]) return send(res, 200, 'image/jpeg', avatars[key]);
  const kind = /^\/img\/(\w+)\//.exec(p) || /^\/(foto)g?\.ashx$/.exec(p), img = kind && PLACEHOLDERS[kind[1]];
  if (img) return send(res, 200, 'image/png', img);
  send(res, 404, 'text/plain; charset=utf-8', Buffer.from('Not found'));
}
const server = http.createServer((req, res) => {
  const chunks = [];
  req.on('data', c => chunks.push(c));
  req.on('end', () => {
    try { route(req, res, Buffer.concat(chunks).toString('utf8')); }
    catch (e) { json(res, { resultado: 'Error', mensaje: String(e && e.message) }); }
  });
});
const port = parseInt(process.argv[2] || '8080', 10);
server.listen(port, '127.0.0.1', () => console.log('listening ' + server.address().port));
