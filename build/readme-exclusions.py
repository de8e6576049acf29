#!/usr/bin/env python3
"""Writes the README's table of excluded sources, grouped by folder, from build/excluded-sources.txt."""
import collections, re
reasons = {
    'okio/Sink.java': 'second copy: served by the okio library',
    'okio/Source.java': 'second copy: served by the okio library',
    'okio/Okio.java': 'second copy: served by the okio library',
    'okhttp3/internal/http/ExchangeCodec.java': 'second copy: served by the okhttp library',
}
files = [l.strip() for l in open('build/excluded-sources.txt') if l.strip()]
rows = ['| excluded | why |', '|---|---|']
groups = collections.OrderedDict()
for f in files:
    if f in reasons:
        rows.append(f'| `{f}` | {reasons[f]} |')
        continue
    groups.setdefault(f.rsplit('/', 1)[0], []).append(f.rsplit('/', 1)[1])
for d, fs in groups.items():
    rows.append(f'| `{d}/` ({len(fs)}): {", ".join(fs)} | does not compile yet: uses classes, members or resources still missing |')
readme = open('README.md').read()
readme = re.sub(r'<!-- excluded:start -->.*<!-- excluded:end -->',
                lambda m: '<!-- excluded:start -->\n' + '\n'.join(rows) + '\n<!-- excluded:end -->', readme, flags=re.S)
open('README.md', 'w').write(readme)
