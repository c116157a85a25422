#!/usr/bin/env python3
"""Writes com/bridania/master/AppResources.java: the resource names the code reads through AppResources, each set
from aapt's R (run `mvn -B generate-sources` first). With --missing, lists the names used but not in R yet."""
import os
import re
import sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SOURCES = [os.path.join(ROOT, 'src/main/java'), os.path.join(ROOT, 'stubs')]
R_FILE = os.path.join(ROOT, 'target/generated-sources/r/com/bridania/master/R.java')
OUT = os.path.join(ROOT, 'src/main/java/com/bridania/master/AppResources.java')
# AppResources' nested class -> aapt's R class (StyleRes holds the styleables, StyleableRes the styles).
KINDS = {'IdRes': 'id', 'StringRes': 'string', 'Layout2': 'layout', 'BoolRes': 'bool', 'IntegerRes': 'integer',
         'DrawableRes': 'drawable', 'Color2': 'color', 'StyleRes': 'styleable', 'StyleableRes': 'style',
         'Array2': 'array', 'MenuRes': 'menu', 'RawRes': 'raw', 'DimenResources': 'dimen', 'AttrRes': 'attr',
         'AnimRes': 'anim', 'XmlRes': 'xml', 'FontRes': 'font'}


def used_names():
    used = {}
    for top in SOURCES:
        for folder, _, files in os.walk(top):
            for name in files:
                if not name.endswith('.java') or name == 'AppResources.java':
                    continue
                path = os.path.join(folder, name)
                text = open(path, encoding='utf-8', errors='replace').read()
                refs = re.findall(r'AppResources\s*\.\s*(\w+)\s*\.\s*(\w+)', text)
                for nested in re.findall(r'import\s+com\.bridania\.master\.AppResources\.(\w+)\s*;', text):
                    refs += [(nested, n) for n in re.findall(r'(?<![\w.])' + nested + r'\s*\.\s*(\w+)', text)]
                for nested, field in refs:
                    used.setdefault((nested, field), set()).add(os.path.relpath(path, ROOT))
    return used


def r_fields():
    fields = {}
    kind = None
    for line in open(R_FILE, encoding='utf-8'):
        m = re.match(r'\s*public static final class (\w+)', line)
        if m:
            kind = m.group(1)
            continue
        m = re.match(r'\s*public static (?:final )?(int\[\]|int) (\w+)', line)
        if m and kind:
            fields[(kind, m.group(2))] = m.group(1)
    return fields


def main():
    used = used_names()
    fields = r_fields()
    classes = {}
    missing = []
    for (nested, field), files in sorted(used.items()):
        kind = KINDS.get(nested)
        if kind is None:
            missing.append('%s.%s (unknown kind): %s' % (nested, field, ', '.join(sorted(files))))
        elif (kind, field) in fields:
            classes.setdefault(nested, []).append((fields[(kind, field)], field, kind))
        else:
            missing.append('%s %s: %s' % (kind, field, ', '.join(sorted(files))))
    if '--missing' in sys.argv:
        print('\n'.join(missing))
        return
    out = ['package com.bridania.master;', '', '/**',
           ' * The resources the code reads under these names, each the id aapt gives it in R. StyleRes holds the',
           ' * styleables and StyleableRes the styles. Written by tools/gen_app_resources.py.', ' */',
           'public final class AppResources {', '']
    for nested in sorted(classes):
        out.append('    public static final class %s {' % nested)
        for typ, field, kind in classes[nested]:
            out.append('        public static final %s %s = R.%s.%s;' % (typ, field, kind, field))
        out.append('    }')
        out.append('')
    out.append('    private AppResources() { }')
    out.append('}')
    open(OUT, 'w', encoding='utf-8').write('\n'.join(out) + '\n')
    print('AppResources: %d names; %d used but not in R (--missing lists them)' % (
        sum(len(v) for v in classes.values()), len(missing)))


if __name__ == '__main__':
    main()
