#!/usr/bin/env python3
"""Write res/values/public.xml that pins every id found in hand-written R.java files.

usage: r2public.py OUT_public.xml RES_DIRS R.java [R.java ...]
RES_DIRS (colon-separated) are the res folders that the link step gets: a pin is written only for a
resource defined there (aapt2 refuses a <public> without a definition).
Reads `static final int NAME = VALUE;` per inner class (type); styleable int[] arrays are
turned into attr pins too (attr names from the NAME_index fields), so that obtainStyledAttributes
arrays in the R files match the apk. Fails on conflicting values.
"""
import re, sys
from xml.sax.saxutils import quoteattr

pins = {}  # (type, name) -> value

def add(t, n, v, src):
    old = pins.get((t, n))
    if old is not None and old != v:
        sys.exit(f"conflict {t}/{n}: {old:#x} vs {v:#x} ({src})")
    pins[(t, n)] = v

def defined(res_dirs):
    import os
    names = {}
    for top in res_dirs.split(":"):
        if not os.path.isdir(top):
            continue
        for folder in os.listdir(top):
            kind = folder.split("-")[0]
            for f in os.listdir(os.path.join(top, folder)):
                path = os.path.join(top, folder, f)
                if kind != "values":
                    names[(kind, f.split(".")[0])] = f.split(".")[0]
                if f.endswith(".xml"):
                    text = open(path, encoding="utf-8").read()
                    names.update((("id", n), n) for n in re.findall(r'@\+id/(\w+)', text))
                    if kind == "values":
                        for tag, n in re.findall(r'<(\w+(?:-\w+)?)\s+name="([^"]+)"', text):
                            if tag == "item":
                                t = re.search(r'<item\s+name="%s"[^>]*type="(\w+)"' % re.escape(n), text) or \
                                    re.search(r'<item\s+type="(\w+)"[^>]*name="%s"' % re.escape(n), text)
                                tag = t.group(1) if t else None
                            kind2 = {"declare-styleable": None, "string-array": "array", "integer-array": "array",
                                     "style": "style"}.get(tag, tag)
                            if kind2:
                                names[(kind2, n.replace(".", "_"))] = n
                        for block in re.findall(r'<declare-styleable[^>]*>(.*?)</declare-styleable>', text, re.S):
                            names.update((("attr", n), n) for n in re.findall(r'<attr\s+name="(\w+)"', block))
    return names

for path in sys.argv[3:]:
    src = open(path, encoding="utf-8").read()
    src = re.sub(r"/\*.*?\*/", "", src, flags=re.S)
    cur = None
    arrays = {}   # styleable -> [ids]
    indexes = []  # (styleable_attr_field, index)
    for line in src.splitlines():
        m = re.search(r"static final class (\w+)", line)
        if m:
            cur = m.group(1); continue
        m = re.search(r"static (?:final )?int\[\]\s+(\w+)\s*=\s*\{([^}]*)\}", line)
        if m and cur == "styleable":
            arrays[m.group(1)] = [x for x in m.group(2).replace(" ", "").split(",") if x]
            continue
        m = re.search(r"static (?:final )?int\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;", line)
        if m and cur:
            if cur == "styleable":
                indexes.append((m.group(1), int(m.group(2), 0)))
            else:
                add(cur, m.group(1), int(m.group(2), 0), path)
    for field, idx in indexes:
        # longest array name first: "Foo_Bar_x" belongs to "Foo_Bar", not "Foo"
        for arr in sorted(arrays, key=len, reverse=True):
            ids = arrays[arr]
            if field.startswith(arr + "_") and idx < len(ids):
                attr = field[len(arr) + 1:]
                ref = ids[idx]
                if attr.startswith("android_") or ref.startswith("android.R."):
                    break  # framework attr, not ours
                if ref.startswith("R.attr."):
                    if ref[7:] != attr:
                        sys.exit(f"{path}: {field} -> {ref}")
                    break  # pinned through the attr class already
                add("attr", attr, int(ref, 0), path)
                break

known = defined(sys.argv[2])
pins = {(k[0], known[k]): v for k, v in pins.items() if k in known}
with open(sys.argv[1], "w", encoding="utf-8") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for (t, n), v in sorted(pins.items(), key=lambda kv: kv[1]):
        out.write(f'    <public type="{t}" name={quoteattr(n)} id="{v:#010x}" />\n')
    out.write("</resources>\n")
print(f"{len(pins)} pins", file=sys.stderr)
