// Stand-in for the app's real signalling server, for local development and tests.
// It pairs waiting clients two by two and relays WebRTC signalling and chat events
// between the two members of a room. State lives in memory only.
//
// Environment: PORT (default 3000), HOST (default "localhost"),
// ICE_SERVERS (JSON array of {urls, username, credential}; default []).
'use strict';

const http = require('http');
const crypto = require('crypto');
const { Server } = require('socket.io');

const PORT = Number(process.env.PORT) || 3000;
const HOST = process.env.HOST || 'localhost';

let ICE_SERVERS = [];
try {
  ICE_SERVERS = JSON.parse(process.env.ICE_SERVERS || '[]');
  if (!Array.isArray(ICE_SERVERS)) throw new Error('not an array');
} catch (err) {
  console.error(`ICE_SERVERS must be a JSON array: ${err.message}`);
  process.exit(1);
}

const httpServer = http.createServer();
const io = new Server(httpServer);

const queue = []; // sockets waiting for a partner, oldest first
const rooms = new Map(); // roomId -> [socketA, socketB]

// Payloads normally arrive as objects; accept a JSON string too, anything else becomes {}.
function obj(p) {
  if (typeof p === 'string') {
    try { p = JSON.parse(p); } catch (_) { return {}; }
  }
  return p && typeof p === 'object' ? p : {};
}

function profileOf(p) {
  return { gender: p.gender ?? null, nickname: p.nickname ?? null, vip: p.vip ?? false, country: p.country ?? null };
}

function dequeue(socket) {
  const i = queue.indexOf(socket);
  if (i !== -1) queue.splice(i, 1);
}

function partnerOf(socket, roomId) {
  const members = rooms.get(roomId);
  if (!members || !members.includes(socket)) return null;
  return members.find((s) => s !== socket) || null;
}

// Leave the current room, if any; the partner is told and the room is removed.
function leaveRoom(socket) {
  const roomId = socket.data.roomId;
  if (!roomId) return;
  const partner = partnerOf(socket, roomId);
  rooms.delete(roomId);
  socket.data.roomId = null;
  socket.leave(roomId);
  if (partner) {
    partner.data.roomId = null;
    partner.leave(roomId);
    partner.emit('partner-left', {});
  }
}

function pair(waiting, newcomer) {
  const roomId = crypto.randomUUID();
  rooms.set(roomId, [waiting, newcomer]);
  for (const s of [waiting, newcomer]) {
    s.data.roomId = roomId;
    s.join(roomId);
  }
  waiting.emit('matched', { roomId, initiator: false, iceServers: ICE_SERVERS, partner: newcomer.data.profile });
  newcomer.emit('matched', { roomId, initiator: true, iceServers: ICE_SERVERS, partner: waiting.data.profile });
}

io.on('connection', (socket) => {
  socket.data.roomId = null;
  socket.data.profile = profileOf({});

  socket.on('find', (payload) => {
    socket.data.profile = profileOf(obj(payload));
    leaveRoom(socket);
    dequeue(socket);
    const waiting = queue.shift();
    if (waiting) pair(waiting, socket);
    else queue.push(socket);
  });

  // Relay to the other member of roomId, only if the sender is in that room.
  const relay = (event, build) => {
    socket.on(event, (payload) => {
      const p = obj(payload);
      const partner = partnerOf(socket, p.roomId);
      if (partner) partner.emit(event, build(p, payload));
    });
  };
  relay('offer', (p) => p);
  relay('answer', (p) => p);
  relay('ice-candidate', (p) => p);
  relay('message', (p) => ({ text: p.text }));
  relay('heart', () => ({}));
  relay('blur', (p) => ({ on: !!p.on }));

  socket.on('report', (payload) => {
    const partner = partnerOf(socket, obj(payload).roomId);
    if (partner) partner.emit('reported', {});
  });

  // A leave naming another (stale) room is ignored; without a roomId it cancels waiting too.
  socket.on('leave', (payload) => {
    const { roomId } = obj(payload);
    if (roomId && roomId !== socket.data.roomId) return;
    leaveRoom(socket);
    dequeue(socket);
  });

  socket.on('ice-servers', (...args) => {
    const ack = args[args.length - 1];
    if (typeof ack === 'function') ack(ICE_SERVERS);
  });

  socket.on('disconnect', () => {
    dequeue(socket);
    leaveRoom(socket);
  });
});

httpServer.listen(PORT, HOST, () => {
  console.log(`signaling listening on http://${HOST}:${PORT}`);
});
