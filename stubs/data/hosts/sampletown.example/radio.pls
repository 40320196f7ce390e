[playlist]
NumberOfEntries=1
File1=http://radio.sampletown.example/live.mp3
Title1=Harbour Radio
Length1=-1
Version=2
