#!/usr/bin/env python3
"""Prints the README's table of excluded sources, grouped by folder, from build/excluded-sources.txt."""
import collections
reasons = {
    'okio/Sink.java': 'second copy: served by the okio library',
    'okio/Source.java': 'second copy: served by the okio library',
    'okio/Okio.java': 'second copy: served by the okio library',
    'okhttp3/internal/http/ExchangeCodec.java': 'second copy: served by the okhttp library',
}
files = [l.strip() for l in open('build/excluded-sources.txt') if l.strip()]
groups = collections.OrderedDict()
for f in files:
    if f in reasons:
        print(f'| `{f}` | {reasons[f]} |')
        continue
    groups.setdefault(f.rsplit('/', 1)[0], []).append(f.rsplit('/', 1)[1])
for d, fs in groups.items():
    print(f'| `{d}/` ({len(fs)}): {", ".join(fs)} | does not compile yet: uses classes, members or resources still missing |')
