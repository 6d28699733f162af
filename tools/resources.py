#!/usr/bin/env python3
"""Writes the game's resource files (formats: shared/DATA.md, checked against the readers).

  src/main/resources/Z/BS0.png .. BS13.png   sprite sheets (flat colour placeholders)
  src/main/resources/game/D0                 sprite frame tables and the three key maps
  src/main/resources/game/D1 .. D3           tile strips, 32x32 blocks, tile properties
  src/main/resources/game/D4 .. D7           the 14 levels, each at its fixed offset
  src/main/resources/game/D8                 hitboxes, texts of five languages, menu lists
  src/main/resources/game/SB, S0             sound index and four short MIDI sounds

Run from the project root:  python3 tools/resources.py
Standard library only and deterministic; its output is committed with it.
"""
import os
import struct
import zlib

RES = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def write(name, data):
    path = os.path.join(RES, name)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(bytes(data))


def u16(*v):
    return struct.pack('<%dH' % len(v), *v)


def pad(data, size):
    assert len(data) <= size, (len(data), size)
    return data + bytes(size - len(data))


def png(w, h, rects):
    """RGBA PNG, transparent, with flat rectangles (x, y, w, h, 0xRRGGBB)."""
    px = [bytearray(w * 4) for _ in range(h)]
    for x, y, rw, rh, c in rects:
        for yy in range(y, y + rh):
            px[yy][x * 4:(x + rw) * 4] = bytes([c >> 16, c >> 8 & 255, c & 255, 255]) * rw
    raw = b''.join(b'\0' + bytes(r) for r in px)

    def chunk(tag, body):
        return struct.pack('>I', len(body)) + tag + body + struct.pack('>I', zlib.crc32(tag + body))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


# ---------------------------------------------------------------- sprites
# The game draws into a 128 x 149 view. A kind: width, height, anchor x, anchor y (subtracted from the
# drawing position), colour; all frames of a kind share one rectangle.
# Creatures with gravity (moveEntity) rest 12 px above the floor: their anchor y is height - 12.
KINDS = {
    'player': (16, 24, 8, 24, 0x2050E0), 'effect': (16, 16, 8, 20, 0xFFFFFF),
    'hudl': (16, 22, 0, 0, 0x303030), 'hudr': (16, 22, 16, 0, 0x303030), 'hudbar': (48, 10, 0, 0, 0x505050),
    'hudcoin': (3, 4, 0, 0, 0xF0D000), 'heart0': (8, 7, 0, 0, 0x602020), 'heart1': (8, 7, 0, 0, 0xFF3040),
    'unused': (4, 4, 2, 2, 0xFF00FF), 'box': (8, 8, 0, 0, 0x808080),
    'flyer': (12, 10, 6, 5, 0xE02020), 'ammo': (10, 10, 5, 10, 0x909090), 'health': (10, 10, 5, 10, 0xFF80C0),
    'fullhealth': (14, 14, 7, 14, 0xFF40A0), 'coin': (10, 10, 5, 10, 0xF0D000), 'deco': (16, 16, 8, 16, 0x708050),
    'launcher': (16, 12, 8, 0, 0xFF8000), 'bubble': (20, 20, 10, 20, 0x80E0FF), 'hive': (16, 16, 8, 8, 0x8B4513),
    'bullet': (4, 4, 2, 2, 0xFFFF80), 'heart': (14, 14, 7, 14, 0xC00060), 'spent': (6, 6, 3, 3, 0xFFFFC0),
    'explosion': (16, 16, 8, 12, 0xFFB000), 'treasure': (14, 14, 7, 14, 0xFFE040), 'exit': (32, 32, 0, 32, 0x20C040),
    'source': (16, 8, 0, 0, 0x506070), 'drop': (6, 8, 3, 8, 0x4080FF), 'spikes': (16, 12, 8, 12, 0xA00000),
    'walker': (16, 16, 8, 4, 0xD03030), 'bird': (12, 8, 6, 4, 0xC0C0A0), 'flame': (16, 12, 8, 12, 0xFF5000),
    'blinker': (16, 12, 8, 12, 0xB000B0), 'floater': (14, 14, 7, 7, 0xE04080), 'cloud': (32, 8, 16, 0, 0xF0F0F0),
    'guard': (16, 16, 8, 16, 0x903030), 'chaser': (24, 24, 12, 0, 0x400040), 'ghost': (24, 32, 12, 32, 0x8080A0),
    'digit': (5, 7, 0, 0, 0xFFFFFF), 'arrow': (8, 6, 0, 0, 0xFFFFFF), 'logo': (80, 24, 40, 12, 0xFFFFFF),
    'title': (100, 56, 50, 28, 0xF0A020), 'theend': (48, 40, 24, 20, 0xF0A020), 'selarrow': (12, 12, 0, 0, 0xFFFFFF),
    'levelpic': (96, 40, 48, 20, 0x60A040), 'open': (12, 12, 6, 6, 0x20C040), 'locked': (12, 12, 6, 6, 0x808080),
    'taken': (10, 10, 5, 5, 0xFFE040), 'missing': (10, 10, 5, 5, 0x404040),
    'patrol2': (16, 16, 8, 4, 0xD06020), 'splash': (16, 8, 8, 8, 0x80C0FF), 'fish': (14, 14, 7, 14, 0x2080C0),
    'plate': (32, 8, 16, 0, 0xC04000),
}
# Frames of each sheet, in order: (kind, count). Sheet 0 is the player of mode 0 (setPlayerFrames(0, 0, 6, 1, 13,
# 11, 15, 17): walk 1-5 and 6-10, jump 11-14, hit 15-18, launched 19-22, stand 0); sheets 1, 2 and 12 are
# the players of modes 2 and 1, which the code never selects (controlMode stays 0).
SHEETS = [
    [('player', 23)], [('player', 14)], [('player', 14)],
    [('effect', 3), ('hudl', 1), ('hudr', 1), ('hudbar', 1), ('hudcoin', 1), ('heart0', 1), ('heart1', 1),
     ('unused', 2), ('box', 1), ('flyer', 4), ('ammo', 3), ('health', 1), ('fullhealth', 1), ('coin', 1),
     ('deco', 1), ('launcher', 4), ('bubble', 3), ('hive', 1), ('bullet', 1), ('heart', 1), ('bubble', 1),
     ('spent', 1), ('explosion', 4), ('treasure', 1), ('exit', 1)],
    [('source', 1), ('drop', 2), ('spikes', 2), ('walker', 4), ('bird', 6)],
    [('flame', 4), ('blinker', 2), ('floater', 4), ('cloud', 6)],
    [('guard', 6)], [('chaser', 2)], [('ghost', 1)],
    [('digit', 10), ('unused', 4), ('arrow', 2)],
    [('logo', 6)],
    [('title', 1), ('theend', 1), ('selarrow', 2), ('levelpic', 1), ('open', 1), ('locked', 1), ('taken', 1),
     ('missing', 1)],
    [('player', 28)],
    [('patrol2', 4), ('splash', 4), ('fish', 7), ('plate', 4)],
]


def sprites():
    counts, frames = [], b''
    for i, sheet in enumerate(SHEETS):
        place, rects, x = {}, [], 0
        for kind, n in sheet:
            if kind not in place:
                w, h, ax, ay, c = KINDS[kind]
                place[kind] = u16(x, 0, w, h, ax, ay)
                rects.append((x, 0, w, h, c))
                x += w + 1
            frames += place[kind] * n
        counts.append(sum(n for _, n in sheet))
        write('Z/BS%d.png' % i, png(x - 1, max(r[3] for r in rects), rects))
    return u16(*counts) + frames


# Key maps: index = mapKeyCode(keyCode): digits 0-9 -> 0-9, -1 -> 18, -6 -> 19, -2 -> 20, -5 -> 21,
# -21 -> 15, -22 -> 16; other keys by getGameAction: UP 23, DOWN 24, LEFT 25 (-3), RIGHT 26 (-4),
# FIRE 27; 34 for any other key (MicroEmulator's right soft key -7 has no game action).
LEFT, RIGHT, UP, DOWN, SELECT, BACK = 1, 2, 4, 8, 0x10, 0x80
MENU_KEYS = {2: UP, 4: LEFT, 5: SELECT, 6: RIGHT, 8: DOWN, 15: SELECT, 16: BACK, 18: UP, 19: SELECT, 20: DOWN,
             21: SELECT, 23: UP, 24: DOWN, 25: LEFT, 26: RIGHT, 27: SELECT, 34: BACK}
GAME_KEYS = {2: UP, 4: LEFT, 5: SELECT, 6: RIGHT, 15: SELECT, 16: BACK, 18: UP, 19: SELECT, 21: SELECT,
             23: UP, 25: LEFT, 26: RIGHT, 27: SELECT, 34: BACK}   # 4 jump, 0x10 fire, 0x80 pause
TEXT_KEYS = {**MENU_KEYS, **{d: 0x100 << d for d in range(10)}}  # editText reads lastKey for digits


def keymap(m):
    return struct.pack('<35i', *[m.get(i, 0) for i in range(35)])


def d0():
    return pad(pad(bytes(656) + sprites(), 3216) + keymap(MENU_KEYS) + keymap(GAME_KEYS), 3496) + keymap(TEXT_KEYS)


# ---------------------------------------------------------------- tiles and blocks
# Tile t has property t for 0..8: 0 empty, 1 solid, 2..7 slopes, 8 wall; 9..15 are unused (empty).
BLOCKS = [
    [0] * 16,                                 # 0 empty
    [1] * 16,                                 # 1 ground
    [0] * 8 + [1] * 4 + [0] * 4,              # 2 platform 16 px below the block top
    [1] * 4 + [0] * 12,                       # 3 platform at the block top
    [0] * 8 + [8, 0, 0, 0] * 2,               # 4 wall post, 8 x 16, standing on the floor below
    [0] * 12 + [2, 1, 1, 3],                  # 5 hill: slope up, top, slope down
    [0] * 12 + [4, 5, 6, 7],                  # 6 bump of half slopes
    [0, 8, 1, 1] * 4,                         # 7 world 2, map column 0: bottomless gap, wall, ground
]
TILESETS = {1: (5886, 0x80C0FF, 0x806030), 2: (4339, 0xA0E0D0, 0xC0A060), 3: (5221, 0xC0B0E0, 0x605070)}


def tileset(offset, sky, ground):
    colours = [sky, ground] + [0x40A040] * 6 + [0x909090] + [sky] * 7
    strip = png(128, 8, [(t * 8, 0, 8, 8, c) for t, c in enumerate(colours)])
    head = bytes([1]) + u16(len(strip)) + strip
    return pad(head, offset) + bytes([len(BLOCKS)]) + bytes(sum(BLOCKS, [])) + bytes([16]) + bytes(range(9)) + bytes(7)


# ---------------------------------------------------------------- levels
START, MARK = -1, -2
FLYER, AMMO2, AMMO5, AMMO8, HEALTH, FULLHEALTH, COIN, DECO, LAUNCHER = (
    0x3000C, 0x30010, 0x30011, 0x30012, 0x30013, 0x30014, 0x30015, 0x30016, 0x30017)
HIVE, HEART, TREASURE, EXIT = 0x3001E, 0x30020, 0x30027, 0x30028
SOURCE, SPIKES, WALKER, WALKER_R, BIRD = 0x40000, 0x40003, 0x40005, 0x40007, 0x40009
FLAME, BLINKER, FLOATER, CLOUD, GUARD, CHASER, GHOST = 0x50000, 0x50004, 0x50006, 0x5000A, 0x60000, 0x70000, 0x80000
PATROL2, FISH, PLATE = 0xD0000, 0xD0008, 0xD000F
# Hitbox number (D8 0..59) of each type; 0 (shots), 6 (bubble) and 11 (drops) are set by initSprites.
# The code rewrites x and width of hitbox 1 (0xD0000 walking or pausing) and y of hitbox 3 (unused).
HITBOX = {START: 2, MARK: 2, FLYER: 0, AMMO2: 2, AMMO5: 2, AMMO8: 2, HEALTH: 2, FULLHEALTH: 12, COIN: 2,
          DECO: 12, LAUNCHER: 7, HIVE: 10, HEART: 12, TREASURE: 12, EXIT: 12, SOURCE: 11, SPIKES: 14,
          WALKER: 4, WALKER_R: 4, BIRD: 10, FLAME: 14, BLINKER: 14, FLOATER: 10, CLOUD: 9, GUARD: 5,
          CHASER: 13, GHOST: 12, PATROL2: 1, FISH: 8, PLATE: 9}
HITBOXES = [(-6, -5, 12, 10), (-5, -4, 10, 16), (-6, -10, 12, 10), (-8, 16, 16, 8), (-8, -4, 16, 16),
            (-8, -16, 16, 16), (-10, -20, 20, 20), (-8, 0, 16, 12), (-7, -14, 14, 14), (-16, 0, 32, 8),
            (-7, -7, 14, 14), (-3, -8, 6, 8), (-7, -12, 14, 12), (-12, 0, 24, 24), (-8, -12, 16, 12)]
F, E = 128, 116       # floor top (y of a standing player or item); y of a walker whose feet are on it
# An object is tested against the player only while its y is within (player y - 24, player y + 8)
# (collectVisibleObjects), so things the player lands on (launcher, plate, cloud) have their y at their top.


def obj(t, x, y, flags=0, kind=0, n=0):
    return struct.pack('<HHbbbbbbbb', x, y, 0, 0, t if t < 0 else t & 0xFFFF, flags, kind, n, HITBOX[t],
                       0 if t < 0 else t >> 16)


def hint(x, y, w, h, line, bit):
    return u16(x, y) + bytes([w, h, 14, (line + 1) << 4 | bit])   # hint text = line of the level's table


def level(cols, blocks, objs, items=(), patrols=(), groups=0, shots=0, gap=False):
    """Objects and map of a level: rows 0-3 empty, row 4 ground, blocks {(col, row): block} on top."""
    rows = [[0] * cols for _ in range(4)] + [[1] * cols]
    if gap:
        rows[4][0] = 7
    for (c, r), b in blocks.items():
        rows[r][c] = b
    items = list(items)
    data = u16(len(objs), groups, shots) + b''.join(obj(*o) for o in objs) + u16(len(items)) + b''.join(items)
    data += u16(len(patrols)) + b''.join(u16(*p) for p in patrols)
    return data, bytes([cols, 5]) + bytes(sum(rows, []))


def checkpoint(index, x):
    """World 2 restart point: item record whose kind is its own index + 1; the player restarts at (x, y + h)."""
    return u16(x, F - 32) + bytes([16, 32, index + 1, 0])


# Level 1, for tests: floor top y = 128 everywhere; walking right from the start passes, in order:
#   start x=24, coin x=72, ammo x=120, health x=168, under the hint platform x=224..255 (top y=112,
#   hint area above it), walker x=336 (object 4, patrol 304..384), gentle bump x=416..447,
#   treasure x=480, exit x=560 (the level ends when the player's x is in 561..599).
LEVELS = [
    level(21, {(0, 3): 4, (7, 3): 2, (13, 3): 6},
          [(START, 24, F), (COIN, 72, F), (AMMO2, 120, F), (HEALTH, 168, F), (WALKER, 336, E),
           (TREASURE, 480, F), (EXIT, 560, F)],
          [hint(224, 80, 32, 24, 0, 0)], [(4, 304, 384)]),
    # 2: hill, wall post, launcher under a high platform, a dripping source, walker
    level(28, {(3, 3): 5, (6, 3): 4, (8, 3): 2, (13, 2): 3, (14, 2): 3, (18, 3): 6},
          [(START, 24, F), (COIN, 112, 120), (COIN, 240, F), (SPIKES, 352, F), (LAUNCHER, 416, F - 12),
           (COIN, 440, 64), (AMMO5, 464, 64), (SOURCE, 512, 40), (WALKER_R, 680, E), (TREASURE, 768, F),
           (EXIT, 832, F)],
          [hint(256, 80, 32, 24, 0, 1)], [(8, 650, 720)], groups=1),
    # 3: ammo of kind 3 (grows, comes back), bird, hive with its two shots, homing flyer, full health
    level(30, {(6, 3): 5, (12, 3): 2, (19, 3): 4, (24, 3): 6},
          [(START, 24, F), (AMMO2, 72, F, 0, 3), (BIRD, 160, 60), (HIVE, 320, 48), (COIN, 352, F),
           (FULLHEALTH, 464, F), (FLYER, 560, 100), (WALKER, 700, E), (COIN, 780, F), (TREASURE, 840, F),
           (EXIT, 896, F)],
          [hint(384, 80, 32, 24, 0, 2)], [(7, 672, 752)], shots=1),
    # 4: heart container (item 0), hidden marker, decorations (one in front of the player), two walkers,
    #    a source dripping onto a low platform
    level(30, {(11, 3): 6, (16, 3): 2, (20, 3): 4, (23, 3): 5},
          [(START, 24, F), (HEART, 100, F), (MARK, 130, F), (DECO, 160, F), (DECO, 240, F, 2), (SPIKES, 300, F),
           (COIN, 330, F), (WALKER, 420, E), (SOURCE, 520, 40), (AMMO8, 536, 112), (WALKER_R, 680, E),
           (COIN, 752, 120), (TREASURE, 800, F), (EXIT, 880, F)],
          [], [(7, 400, 470), (10, 600, 720)], groups=1),
    # World 2: the player who falls out of the map (y > levelHeight - 4) loses a life and restarts at the
    # last checkpoint passed. Map column 0 (x 0..7) is a bottomless gap, walled on its right: there (x <= 7)
    # the jumping code reads the tile at y + verticalSpeed, which the fall-out check keeps inside the map.
    # Anywhere else a jump into a bottomless gap reads y + verticalSpeed + 2, one row past the map (crash).
    # The checkpoints lie between the gap and the start.
    # 5: patrolling creature, hint
    level(30, {(14, 3): 2, (20, 3): 5, (24, 3): 4},
          [(START, 80, F), (COIN, 160, F), (PATROL2, 300, E), (COIN, 600, F), (TREASURE, 800, F),
           (EXIT, 880, F)],
          [checkpoint(0, 40), hint(448, 80, 32, 24, 0, 3), checkpoint(2, 480)], [(2, 260, 360)], gap=True),
    # 6: jumping fish
    level(30, {(8, 3): 5, (18, 3): 6, (22, 3): 4},
          [(START, 80, F), (COIN, 200, F), (FISH, 330, F), (COIN, 420, F), (FISH, 500, F), (TREASURE, 800, F),
           (EXIT, 880, F)],
          [checkpoint(0, 40), checkpoint(1, 400)], gap=True),
    # 7: hot plate with a coin on it
    level(30, {(6, 3): 6, (16, 3): 5, (21, 3): 4},
          [(START, 80, F), (COIN, 150, F), (PLATE, 300, 112), (COIN, 300, 112), (PATROL2, 600, E),
           (TREASURE, 800, F), (EXIT, 880, F)],
          [checkpoint(0, 40), checkpoint(1, 420)], [(4, 560, 660)], gap=True),
    # 8: heart container (item 1), all three world-2 creatures
    level(30, {(6, 3): 5, (12, 3): 4, (19, 3): 6},
          [(START, 80, F), (HEART, 140, F, 0, 0, 1), (FISH, 260, F), (PLATE, 460, 112), (PATROL2, 640, E), (COIN, 720, F),
           (TREASURE, 800, F), (EXIT, 880, F)],
          [checkpoint(0, 40), checkpoint(1, 420)], [(4, 600, 700)], gap=True),
    # World 3. 9: flame, floater, hint
    level(30, {(5, 3): 5, (12, 3): 2, (22, 3): 4},
          [(START, 24, F), (COIN, 100, F), (FLAME, 250, F), (FLOATER, 520, 100), (COIN, 600, F),
           (TREASURE, 800, F), (EXIT, 880, F)],
          [hint(384, 80, 32, 24, 0, 4)]),
    # 10: blinker, cloud trampoline under a platform that only a bounce reaches, guard
    level(30, {(4, 3): 6, (12, 3): 3, (13, 3): 3, (24, 3): 4},
          [(START, 24, F), (BLINKER, 200, F), (CLOUD, 400, 112), (COIN, 420, 96), (GUARD, 600, F),
           (COIN, 700, F), (TREASURE, 800, F), (EXIT, 880, F)],
          [], [(4, 560, 660)]),
    # 11
    level(30, {(6, 3): 5, (14, 3): 4, (20, 3): 6},
          [(START, 24, F), (FLAME, 150, F), (CLOUD, 300, 112), (COIN, 300, 112), (GUARD, 520, F),
           (FLOATER, 700, 100), (TREASURE, 800, F), (EXIT, 880, F)],
          [], [(4, 490, 580)]),
    # 12
    level(30, {(4, 3): 6, (10, 3): 4, (21, 3): 5},
          [(START, 24, F), (BLINKER, 200, F), (FLAME, 400, F), (GUARD, 520, F), (FLOATER, 620, 100),
           (GUARD, 720, F), (TREASURE, 800, F), (EXIT, 880, F)],
          [], [(3, 460, 560), (5, 690, 770)]),
    # 13 (map at most 40 blocks): the ghost and the flyer are gone once its hint (bit 11) was read
    level(8, {(3, 3): 2},
          [(START, 24, F), (GHOST, 60, F), (FLYER, 150, 90), (EXIT, 200, F)],
          [hint(96, 80, 32, 24, 0, 11)]),
    # 14: run from the chaser (touching it ends the game); its y + 24 follows the player's feet
    level(30, {(8, 3): 6, (15, 3): 4, (20, 3): 5},
          [(START, 120, F), (CHASER, 24, F - 24), (FLAME, 340, F), (BLINKER, 560, F), (GUARD, 740, F),
           (EXIT, 880, F)],
          [], [(4, 700, 780)]),
]
OFFSETS = {'D4': [(0, 250), (360, 762), (904, 1602), (1808, 2718)],
           'D5': [(0, 294), (512, 950), (1216, 1816), (2130, 2906)],
           'D6': [(0, 414), (691, 1445), (1951, 2879), (3361, 4373)],
           'D7': [(0, 150), (192, 586)]}


def levels():
    n = 0
    for name, places in sorted(OFFSETS.items()):
        data = b''
        for objects_at, map_at in places:
            objs, mapdata = LEVELS[n]
            data = pad(pad(data, objects_at) + objs, map_at) + mapdata
            n += 1
        write('game/' + name, data)


# ---------------------------------------------------------------- texts
LANGS = ['English', 'Francais', 'Deutsch', 'Espanol', 'Italiano']   # plain ASCII, as StartTest expects
KEYPAD = ['ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789', '0', '1', 'ABC2', 'DEF3', 'GHI4', 'JKL5', 'MNO6', 'PQRS7',
          'TUV8', 'WXYZ9']   # table 1 lines 14..24
LABELS = ['&1', '&2', '&3', '&4', '&5']   # table 0 lines 5..9, menu list 15
# Per language: table 0 (pause, title label, -, select, back, about), table 1 (lines 0-13, then 25-39),
# table 2, table 3 (world 2, world 3, all treasures, not all), table 4 (story), hints of levels 1 2 3 5 9 13.
TEXTS = [
    (['Pause', 'Start', '', 'Select', 'Back', 'A small platform game. Placeholder art and sound.'],
     ['Play', 'Help', 'Options', 'Quit', 'Controls', 'Items', 'Language', 'Sound', 'World 1 - Level &1',
      'World 2 - Level &1', 'World 3 - Level &1', 'Choose a level', 'About', 'No', 'Yes', 'Continue', 'New game',
      'Sound on?', 'Off', 'On', 'Resume', 'Quit level', 'Game over', 'This level is still locked.',
      '4 6 or arrows: walk. 2 or up: jump. On a launcher, 2 or 5: fly high. Right soft key: pause.', 'Level complete!',
      'Coins give lives. Each level hides a treasure: find all twelve!', 'Well done! You won!', 'Name: &1'],
     ['Go!'], ['Welcome to world 2!', 'Welcome to world 3!', 'All treasures found: level 13 is open!',
               'Find all twelve treasures to open level 13.'],
     ['A storm scattered the twelve treasures of the island.', 'They lie hidden in three worlds.',
      'Run, jump and bring them all home!'],
     ['Walk with 4 and 6, jump with 2. Jump on enemies to beat them.',
      'Land on the launcher, then press 2 to fly high.', 'Hurt? The full health item ahead refills all your hearts.',
      'Checkpoints keep your place. Falling off the map costs a life.', 'Flames burn only while they flicker.',
      'The last level. Reach the exit!']),
    (['Pause', 'Jouer', '', 'Choisir', 'Retour', 'Un petit jeu de plateformes. Images et sons provisoires.'],
     ['Jouer', 'Aide', 'Options', 'Quitter', 'Commandes', 'Objets', 'Langue', 'Son', 'Monde 1 - Niveau &1',
      'Monde 2 - Niveau &1', 'Monde 3 - Niveau &1', 'Choisis un niveau', '\xc0 propos', 'Non', 'Oui',
      'Continuer', 'Nouvelle partie', 'Activer le son ?', 'Non', 'Oui', 'Reprendre', 'Quitter le niveau',
      'Partie termin\xe9e', 'Ce niveau est encore ferm\xe9.',
      '4 6 ou fl\xe8ches : marcher. 2 ou haut : sauter. Sur le lanceur, 2 ou 5 : voler haut. Touche droite : pause.',
      'Niveau termin\xe9 !', 'Les pi\xe8ces donnent des vies. Chaque niveau cache un tr\xe9sor : trouve les douze !',
      'Bravo ! Tu as gagn\xe9 !', 'Nom : &1'],
     ['Allez !'], ['Bienvenue dans le monde 2 !', 'Bienvenue dans le monde 3 !',
                   'Tous les tr\xe9sors sont l\xe0 : le niveau 13 est ouvert !',
                   'Trouve les douze tr\xe9sors pour ouvrir le niveau 13.'],
     ["Une temp\xeate a dispers\xe9 les douze tr\xe9sors de l'\xeele.", 'Ils sont cach\xe9s dans trois mondes.',
      'Cours, saute et rapporte-les tous !'],
     ['Marche avec 4 et 6, saute avec 2. Saute sur les ennemis pour les battre.',
      'Pose-toi sur le lanceur, puis appuie sur 2 pour voler haut.',
      "Bless\xe9 ? L'objet de sant\xe9 plus loin remplit tous tes coeurs.",
      'Les points de contr\xf4le gardent ta place. Tomber hors de la carte co\xfbte une vie.',
      'Les flammes ne br\xfblent que quand elles vacillent.', 'Le dernier niveau. Atteins la sortie !']),
    (['Pause', 'Start', '', 'W\xe4hlen', 'Zur\xfcck', 'Ein kleines Jump and Run. Bilder und Ton sind Platzhalter.'],
     ['Spielen', 'Hilfe', 'Optionen', 'Beenden', 'Steuerung', 'Dinge', 'Sprache', 'Ton', 'Welt 1 - Level &1',
      'Welt 2 - Level &1', 'Welt 3 - Level &1', 'W\xe4hle ein Level', 'Info', 'Nein', 'Ja', 'Weiter',
      'Neues Spiel', 'Ton an?', 'Aus', 'An', 'Weiterspielen', 'Level verlassen', 'Spiel vorbei',
      'Dieses Level ist noch gesperrt.',
      '4 6 oder Pfeile: gehen. 2 oder hoch: springen. Auf der Schleuder 2 oder 5: hoch fliegen. Rechte Taste: Pause.', 'Level geschafft!',
      'M\xfcnzen geben Leben. Jedes Level versteckt einen Schatz: finde alle zw\xf6lf!',
      'Super! Du hast gewonnen!', 'Name: &1'],
     ['Los!'], ['Willkommen in Welt 2!', 'Willkommen in Welt 3!', 'Alle Sch\xe4tze gefunden: Level 13 ist offen!',
                'Finde alle zw\xf6lf Sch\xe4tze, um Level 13 zu \xf6ffnen.'],
     ['Ein Sturm hat die zw\xf6lf Sch\xe4tze der Insel verstreut.', 'Sie liegen in drei Welten versteckt.',
      'Lauf, spring und bring sie alle heim!'],
     ['Geh mit 4 und 6, spring mit 2. Spring auf Gegner, um sie zu besiegen.',
      'Lande auf der Schleuder und dr\xfccke 2, um hoch zu fliegen.',
      'Verletzt? Das volle Heilobjekt weiter vorn f\xfcllt alle Herzen auf.',
      'Kontrollpunkte merken deinen Platz. Wer aus der Karte f\xe4llt, verliert ein Leben.',
      'Flammen brennen nur, solange sie flackern.', 'Das letzte Level. Erreiche den Ausgang!']),
    (['Pausa', 'Empezar', '', 'Elegir', 'Volver', 'Un peque\xf1o juego de plataformas. Im\xe1genes y sonidos provisionales.'],
     ['Jugar', 'Ayuda', 'Opciones', 'Salir', 'Controles', 'Objetos', 'Idioma', 'Sonido', 'Mundo 1 - Nivel &1',
      'Mundo 2 - Nivel &1', 'Mundo 3 - Nivel &1', 'Elige un nivel', 'Acerca de', 'No', 'S\xed', 'Continuar',
      'Nueva partida', '\xbfActivar sonido?', 'No', 'S\xed', 'Seguir', 'Salir del nivel', 'Fin del juego',
      'Este nivel a\xfan est\xe1 cerrado.',
      '4 6 o flechas: andar. 2 o arriba: saltar. En el lanzador, 2 o 5: volar alto. Tecla derecha: pausa.', '\xa1Nivel superado!',
      'Las monedas dan vidas. Cada nivel esconde un tesoro: \xa1encuentra los doce!',
      '\xa1Muy bien! \xa1Has ganado!', 'Nombre: &1'],
     ['\xa1Vamos!'], ['\xa1Bienvenido al mundo 2!', '\xa1Bienvenido al mundo 3!',
                      '\xa1Todos los tesoros: el nivel 13 est\xe1 abierto!',
                      'Encuentra los doce tesoros para abrir el nivel 13.'],
     ['Una tormenta esparci\xf3 los doce tesoros de la isla.', 'Est\xe1n escondidos en tres mundos.',
      '\xa1Corre, salta y tr\xe1elos todos a casa!'],
     ['Anda con 4 y 6, salta con 2. Salta sobre los enemigos para vencerlos.',
      'Cae sobre el lanzador y pulsa 2 para volar alto.', '\xbfHerido? El objeto de salud de m\xe1s adelante llena todos tus corazones.',
      'Los puntos de control guardan tu sitio. Caer del mapa cuesta una vida.',
      'Las llamas solo queman mientras parpadean.', 'El \xfaltimo nivel. \xa1Llega a la salida!']),
    (['Pausa', 'Inizia', '', 'Scegli', 'Indietro', 'Un piccolo gioco di piattaforme. Immagini e suoni provvisori.'],
     ['Gioca', 'Aiuto', 'Opzioni', 'Esci', 'Comandi', 'Oggetti', 'Lingua', 'Suono', 'Mondo 1 - Livello &1',
      'Mondo 2 - Livello &1', 'Mondo 3 - Livello &1', 'Scegli un livello', 'Info', 'No', 'S\xec', 'Continua',
      'Nuova partita', 'Attivare il suono?', 'No', 'S\xec', 'Riprendi', 'Esci dal livello', 'Partita finita',
      'Questo livello \xe8 ancora chiuso.',
      '4 6 o frecce: cammina. 2 o su: salta. Sul lanciatore, 2 o 5: vola in alto. Tasto destro: pausa.', 'Livello completato!',
      'Le monete danno vite. Ogni livello nasconde un tesoro: trovali tutti e dodici!', 'Bravo! Hai vinto!',
      'Nome: &1'],
     ['Via!'], ['Benvenuto nel mondo 2!', 'Benvenuto nel mondo 3!', 'Tutti i tesori trovati: il livello 13 \xe8 aperto!',
                'Trova i dodici tesori per aprire il livello 13.'],
     ["Una tempesta ha sparso i dodici tesori dell'isola.", 'Sono nascosti in tre mondi.',
      'Corri, salta e riportali tutti a casa!'],
     ['Cammina con 4 e 6, salta con 2. Salta sui nemici per batterli.',
      'Atterra sul lanciatore, poi premi 2 per volare in alto.', "Ferito? L'oggetto salute pi\xf9 avanti riempie tutti i tuoi cuori.",
      'I punti di controllo tengono il tuo posto. Cadere fuori dalla mappa costa una vita.',
      'Le fiamme bruciano solo mentre tremolano.', "L'ultimo livello. Raggiungi l'uscita!"]),
]
# Menu lists: entries (table, line); text id = table << 16 | line, stored as table << 10 | line.
MENUS = [[(1, 0), (1, 1), (1, 2), (1, 3)], [(1, 4), (1, 5)], [(1, 6), (1, 7), (1, 12)], [(1, 13), (1, 25)],
         [(1, 26), (1, 27)], [(1, 34)] * 4, [(4, 0)], [(4, 1)], [(4, 2)], [(1, 35)], [(1, 37)], [(0, 10)],
         [(1, 29), (1, 30)], [(1, 31), (1, 32)], [(1, 33)], [(0, 5), (0, 6), (0, 7), (0, 8), (0, 9)]]


def tables(lang):
    t0, t1, t2, t3, t4, hints = TEXTS[lang]
    return [t0[:5] + LABELS + t0[5:], t1[:14] + KEYPAD + t1[14:], t2, t3, t4] + [[h] for h in hints]


def d8():
    data = b''.join(struct.pack('4b', *hb) for hb in HITBOXES)
    data += b''.join(name.encode('latin-1') + b'\0' for name in LANGS)
    where = []
    for lang in range(5):
        for i, lines in enumerate(tables(lang)):
            where.append((i, lang, len(data)))
            data += b''.join(s.encode('latin-1') + b'\0' for s in lines)
    index = bytes([8])
    for i in range(11):
        index += bytes([len(tables(0)[i])])
        for _, lang, at in sorted(w for w in where if w[0] == i):
            assert len(tables(lang)[i]) == len(tables(0)[i])
            index += bytes([8]) + u16(at)
    data = pad(pad(data, 11575) + index, 11752)
    for entries in MENUS:
        data += u16(len(entries), *[t << 10 | n for t, n in entries])
    return data


# ---------------------------------------------------------------- sounds
def vlq(n):
    out = [n & 127]
    while n > 127:
        n >>= 7
        out.insert(0, n & 127 | 128)
    return bytes(out)


def midi(program, notes):
    """Format 0 MIDI file, 96 ticks a quarter note at 120 bpm: notes = [(key, ticks), ...]."""
    track = b'\0\xff\x51\x03\x07\xa1\x20' + b'\0' + bytes([0xC0, program])
    for key, ticks in notes:
        track += b'\0' + bytes([0x90, key, 100]) + vlq(ticks) + bytes([0x80, key, 0])
    track += b'\0\xff\x2f\0'
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track


SOUNDS = [midi(0, [(60, 48), (64, 48), (67, 48), (72, 96), (67, 48), (72, 144)]),  # 0 title
          midi(0, [(67, 48), (64, 48), (60, 48), (55, 96)]),                          # 1 life lost
          midi(11, [(84, 24), (91, 48)]),                                            # 2 pickup
          midi(0, [(60, 32), (64, 32), (67, 32), (72, 32), (76, 32), (79, 96)])]     # 3 level end


def sounds():
    # Group 0 (title) holds sound 0; groups 1-10 are empty; group 11, which S7 asks for when a level
    # starts, holds the sounds played in levels. Record addresses stay below 128 (signed bytes).
    table = u16(24) + u16(26) * 10 + u16(27) + bytes([1, 0]) + bytes([0]) + bytes([3, 1, 2, 3])
    ranges, s0 = b'', b''
    for s in SOUNDS:
        ranges += u16(len(s0), len(s))
        s0 += s
    write('game/S0', s0)
    write('game/SB', bytes([12]) + u16(len(table)) + table + bytes([len(SOUNDS)]) + bytes(len(SOUNDS))
          + ranges + bytes([1]) + b'audio/midi\0')


def main():
    write('game/D0', d0())
    for n, (offset, sky, ground) in TILESETS.items():
        write('game/D%d' % n, tileset(offset, sky, ground))
    levels()
    write('game/D8', d8())
    sounds()


if __name__ == '__main__':
    main()
