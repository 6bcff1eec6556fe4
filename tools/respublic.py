#!/usr/bin/env python3
# Writes src/main/res/values/public.xml and ids.xml so that aapt gives every resource that
# src/main/res defines the id that the committed com/selsanor/common/R.java holds.
# Run from the project root after adding or removing resources.
import os, re, glob

RES = 'src/main/res'
R_JAVA = 'src/main/java/com/selsanor/common/R.java'
SKIP = ('public.xml', 'ids.xml')

ids = {}
kind = None
for line in open(R_JAVA, encoding='utf-8'):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r'\s*public static final int (\w+)\s*=\s*(\d+);', line)
    if m and kind != 'styleable':
        ids[(kind, m.group(1))] = int(m.group(2))

defined = set()
layout_ids = set()
for path in glob.glob(RES + '/*/*'):
    folder, name = path.split('/')[-2:]
    kind = folder.split('-')[0]
    if kind == 'values':
        if name in SKIP:
            continue
        text = open(path, encoding='utf-8').read()
        for tag, rname in re.findall(r'<(string|color|dimen|style|bool|integer|attr|item)\s[^>]*?name="([^"]+)"', text):
            if tag == 'item':
                t = re.search(r'<item\s[^>]*?name="%s"[^>]*?type="(\w+)"' % re.escape(rname), text) \
                    or re.search(r'<item\s[^>]*?type="(\w+)"[^>]*?name="%s"' % re.escape(rname), text)
                if not t:
                    continue
                tag = t.group(1)
            defined.add((tag, rname))
    else:
        defined.add((kind, os.path.splitext(os.path.splitext(name)[0])[0]))
        if name.endswith('.xml'):
            text = open(path, encoding='utf-8').read()
            layout_ids.update(re.findall(r'"@\+id/(\w+)"', text))

for i in layout_ids:
    defined.add(('id', i))

public = []
for kind, name in sorted(defined):
    rid = ids.get((kind, name.replace('.', '_')))
    if rid is not None:
        public.append('    <public type="%s" name="%s" id="0x%08x"/>' % (kind, name, rid))
with open(RES + '/values/public.xml', 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + '\n'.join(public) + '\n</resources>\n')
with open(RES + '/values/ids.xml', 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n'
            + '\n'.join('    <item type="id" name="%s"/>' % i for i in sorted(layout_ids) if ('id', i) in ids)
            + '\n</resources>\n')
